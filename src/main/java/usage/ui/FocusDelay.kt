package usage.ui

import kotlinx.coroutines.delay

// Focuses the screen's main view after a short delay (coroutine suspension, no blocking).
internal suspend fun AppListViewModel.focusDelay() {
    // Waits 100 ms; cancelling the coroutine here skips the focus request.
    delay(100)
    getFocusView().requestFocus()
}
