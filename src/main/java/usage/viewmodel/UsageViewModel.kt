/*
 * Holds the usage screen's state as two flows, the app list and the bridge's loaded state.
 * runBridge starts loading into a fresh state, while a second coroutine polls the controller.
 * Through the callback, that coroutine publishes the state to the details flow.
 */
package usage.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.bridge.BridgeController
import app.bridge.BridgeState
import app.bridge.loadUsageList
import app.bridge.loadUsageMap
import app.bridge.pollCallbacks
import app.model.AppInfoModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UsageViewModel(application: Application) : AndroidViewModel(application) {
    val appsFlow = MutableStateFlow<List<AppInfoModel>>(emptyList())
    val detailsFlow = MutableStateFlow<BridgeState?>(null)
    val bridge = BridgeController()

    /** Loads the app list and the icons, then puts the loaded state into [detailsFlow]. */
    fun runBridge() {
        val state = BridgeState(getApplication())
        // The callback captures this run's state, so a later runBridge call changes which state
        // gets published.
        bridge.callback = { detailsFlow.value = state }
        bridge.runCollector = viewModelScope.launch {
            state.loadUsageList()
            state.loadUsageMap()
        }
        viewModelScope.launch { bridge.pollCallbacks() }
    }
}
