/*
 * Draws a location as a card that keeps no state: the caller decides isSelected and handles the
 * click, and the card only reflects them.
 */
package com.galveren.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galveren.app.data.LocationItem
import com.galveren.app.ui.theme.Blue500
import com.galveren.app.ui.theme.Navy800
import com.galveren.app.ui.theme.TextMuted
import com.galveren.app.ui.theme.TextWhite

/** One location of the Home list: its code and how many servers it has; highlighted when selected. */
@Composable
internal fun LocationCard(loc: LocationItem, isSelected: Boolean, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().selectable(selected = isSelected, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) Blue500.copy(alpha = 0.3f) else Navy800),
        border = if (isSelected) BorderStroke(2.dp, Blue500) else null,
    ) {
        Row(modifier = Modifier.padding(16.dp)) {
            // The weighted code takes all the width left over, which pushes the server count to
            // the right edge.
            Text(loc.code, color = TextWhite, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(loc.count.toString(), color = TextMuted)
        }
    }
}
