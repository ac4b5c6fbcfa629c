/*
 * Draws one location card, marked as selected when its item equals the shared selected location;
 * tapping the card makes it the selection.
 */
package com.galveren.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galveren.app.data.LocationItem

@Composable
internal fun LazyItemScope.LocationItemRow(items: List<LocationItem>, index: Int, selectedLocation: MutableState<LocationItem?>) {
    val loc = items[index]
    val isSelected = selectedLocation.value == loc

    // Keyed on loc, so the callback is rebuilt only when this row's item changes.
    val updateSelectedLocation: () -> Unit = remember(loc) {{
        selectedLocation.value = loc
    }}

    LocationCard(
        loc,
        isSelected,
        updateSelectedLocation
    )
}
