/*
 * Binds one tab to the view model's select call as a no-argument callback.
 */
package com.galveren.app.ui

/** Выбирает вкладку. */
internal class SelectTabAction(
    private val viewModel: BrowserViewModel,
    private val tab: BrowserTab,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectTab(tab)
    }
}
