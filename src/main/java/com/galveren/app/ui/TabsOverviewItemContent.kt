/*
 * Renders the open browser tabs as a two-column lazy grid of fixed-height cards. TabsOverview
 * builds one TabsOverviewItemContent over the view model's tab list, and the grid calls it once
 * per index. Each card compares its tab's id with the view model's active tab id to choose a
 * border, and a click runs a remembered SelectTabAction.
 */
package com.galveren.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galveren.app.ui.theme.Navy800

private class TabsOverviewItemContent(
    private val items: List<BrowserTab>,
    private val viewModel: BrowserViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
            val tab = items[index]
            val isActive = tab.id == viewModel.activeTabId
            
            // Keyed on the view model and tab, so the action is rebuilt only when either changes;
            // clickable needs it to be callable with no arguments.
            remember(viewModel, tab) {
                SelectTabAction(viewModel, tab)
            }.let { onClickLambda ->
            Card(
                modifier = Modifier
                    .height(200.dp)
                    .clickable(onClick = onClickLambda),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Navy800,
                ),
                // Highlight the active tab with a border
                border = if (isActive) {
                    BorderStroke(2.dp, Color(0xFF3B82F6))
                } else null,
            ) {
                TabCardContent(viewModel, tab)
            }
        }
    }
}

/** The tabs overview: a grid of the open tabs. */
@Composable
internal fun TabsOverview(viewModel: BrowserViewModel) {
    // Holds the list read at this recomposition, so indices from the grid below must stay valid in
    // it.
    val itemContent = TabsOverviewItemContent(viewModel.tabs, viewModel)
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys by tab id so a card keeps its state when tabs move; Compose rejects duplicate keys,
        // so ids must be unique.
        items(viewModel.tabs.size, key = { viewModel.tabs[it].id }) { itemContent(this, it) }
    }
}
