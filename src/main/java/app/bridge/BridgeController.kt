package app.bridge

import kotlinx.coroutines.Job

/** The running bridge: its loading job and the callback that [pollCallbacks] invokes after [batchSize] seconds. */
class BridgeController {
    val batchSize = 5
    var runCollector: Job? = null
    var callback: (() -> Unit)? = null
}
