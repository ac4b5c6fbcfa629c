/*
 * Binds one tab to the view model's close call as a no-argument callback.
 */
package com.galveren.app.ui

/** Закрывает вкладку. */
internal class CloseTabAction(
    private val viewModel: BrowserViewModel,
    private val tab: BrowserTab,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeTab(tab)
    }
}
