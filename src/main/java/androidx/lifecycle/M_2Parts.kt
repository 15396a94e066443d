package androidx.lifecycle

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.savedstate.SavedStateRegistry
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** The app's own lifecycleScope and viewModelScope. */
val LifecycleOwner.lifecycleScope get() = M_2.f(this)
val ViewModel.viewModelScope get() = M_2.h(this)

/** A saved-state handle's values by key. */
var SavedStateHandle.values: Map<String, Any?>
    get() = keys().associateWith { get<Any?>(it) }
    set(values) = values.forEach { (key, value) -> set(key, value) }

internal const val HANDLES_PROVIDER_KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider"

/** On ON_START, removes itself and has the registry recreate the handles on the next recreation. */
class RecreateOnStartObserver(private val lifecycle: Lifecycle, private val kind: Int, private val registry: SavedStateRegistry) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) when (kind) {
            1 -> {
                lifecycle.removeObserver(this)
                registry.runOnNextRecreation(LegacySavedStateHandleController.OnRecreation::class.java)
            }
        }
    }
}

/** On ON_CREATE, removes itself and restores the handles provider. */
class RestoreOnCreateObserver(private val kind: Int, private val provider: SavedHandlesProvider) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) when (kind) {
            1 -> {
                source.lifecycle.removeObserver(this)
                provider.performRestore()
            }
        }
    }
}

/** Saves every handle of the owner's handles view model; [restoredState] is the restored bundle once [performRestore] ran. */
class SavedHandlesProvider(private val registry: SavedStateRegistry, private val owner: ViewModelStoreOwner) :
    SavedStateRegistry.SavedStateProvider {
    private var restored = false
    @JvmField
    var restoredState: Bundle? = null

    fun performRestore() {
        if (!restored) {
            restoredState = registry.consumeRestoredStateForKey(HANDLES_PROVIDER_KEY)
            restored = true
        }
    }

    override fun saveState() = Bundle().also { out ->
        restoredState?.let { out.putAll(it) }
        // Each handle's values as a flat bundle, the form that M_2.b restores
        for ((key, handle) in M_2.g(owner).handles) {
            val values = handle.values
            if (values.isNotEmpty()) out.putBundle(key, bundleOf(*values.toList().toTypedArray()))
        }
        restored = false
    }
}

/** The saved-state handles of one view-model store, by key. */
class SavedHandlesViewModel : ViewModel() {
    @JvmField
    val handles = LinkedHashMap<String, SavedStateHandle>()
}

/** A lifecycle's coroutine scope, cancelled when the lifecycle is destroyed. */
class LifecycleCoroutineScope(val lifecycle: Lifecycle, override val coroutineContext: CoroutineContext) : CoroutineScope,
    LifecycleEventObserver {
    init {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) coroutineContext.cancel()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}

/** The block that registers [scope] with its lifecycle. */
@Suppress("UNUSED_PARAMETER")
fun registerScope(scope: LifecycleCoroutineScope, completion: Continuation<Unit>?): suspend CoroutineScope.() -> Unit = {
    if (scope.lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
        scope.lifecycle.addObserver(scope)
    } else {
        scope.coroutineContext.cancel()
    }
}
