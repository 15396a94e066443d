package app.bridge

import kotlinx.coroutines.delay

// Waits up to [batchSize] seconds while the job runs, then invokes the callback unless the job was cancelled.
internal suspend fun BridgeController.pollCallbacks() {
    var i = 0
    // With batchSize 5, waits at most about 5 s, stopping early if the collector is gone or
    // cancelled.
    while (i < batchSize) {
        val c = runCollector ?: break
        if (c.isCancelled) break
        delay(1000)
        i++
    }
    try {
        // Read again because it may have changed during the waits.
        val c = runCollector
        if (c != null) {
            if (!c.isCancelled) {
                callback?.invoke()
            }
        }
    } catch (e: Exception) {
    }
}
