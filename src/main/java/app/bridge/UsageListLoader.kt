package app.bridge

import app.storage.AppStorageScanner

// Loads the installed app list and marks it as started.
internal suspend fun BridgeState.loadUsageList() {
    apps = AppStorageScanner(context).loadInstalledApps()
    // Set only after loadInstalledApps returns without throwing.
    started = true
}
