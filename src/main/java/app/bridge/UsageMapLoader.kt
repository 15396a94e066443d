package app.bridge

import compat.CompatDelegate

// Loads the icon map and marks it as ready.
internal suspend fun BridgeState.loadUsageMap() {
    val delegate = CompatDelegate(21, context)
    icons = delegate.loadShellIconBytes(quality, iconSize)
    // Set only after the icon bytes load without throwing.
    ready = true
}
