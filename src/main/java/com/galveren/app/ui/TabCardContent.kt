/*
 * Shows one tab in the tabs overview: its title on a single line beside a close button, and its
 * url below in up to three lines, both cut with an ellipsis when too long. Closing is handled by a
 * CloseTabAction built from the view model and the tab.
 */
package com.galveren.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galveren.app.R
import com.galveren.app.ui.theme.TextMuted
import com.galveren.app.ui.theme.TextWhite

/** A card of the tabs overview: the tab's title and url, and a button that closes it. */
@Composable
internal fun TabCardContent(viewModel: BrowserViewModel, tab: BrowserTab) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tab.title, color = TextWhite, fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // Remembered per view model and tab, the same action instance goes to IconButton
            // across recompositions, and a new one is built only when either changes.
            IconButton(onClick = remember(viewModel, tab) { CloseTabAction(viewModel, tab) }) {
                Icon(Icons.Default.Close, stringResource(R.string.close_tab), tint = TextMuted)
            }
        }
        Text(tab.url, color = TextMuted, fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
}
