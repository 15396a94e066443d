package androidx.lifecycle

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.cancel

// M_2's shrunk collaborators, under the names that M_2 calls them by.
typealias o_2 = Lifecycle.State
typealias n_2 = Lifecycle.Event
typealias v_2 = LifecycleOwner
typealias x_2 = LifecycleRegistry
typealias X_2 = ViewModelStoreOwner
typealias j_2 = HasDefaultViewModelProviderFactory
typealias S_2 = ViewModel
@Suppress("EXPOSED_TYPEALIAS_EXPANDED_TYPE")
typealias K_2 = SavedStateHandleController
typealias J = SavedStateHandle
typealias V_2 = ViewModelProvider.NewInstanceFactory
typealias I_2 = ReportFragment

/** The app's own lifecycleScope and viewModelScope. */
val LifecycleOwner.lifecycleScope get() = M_2.f(this)
val ViewModel.viewModelScope get() = M_2.h(this)

fun LifecycleOwner.d() = lifecycle
val Lifecycle.d: Lifecycle.State get() = currentState
fun Lifecycle.a(observer: LifecycleObserver) = addObserver(observer)
fun LifecycleRegistry.d(event: Lifecycle.Event) = handleLifecycleEvent(event)
// lifecycle.a.a: the lifecycle's scope reference
val Lifecycle.a: AtomicReference<Any> get() = mInternalScopeRef
val <T> AtomicReference<T>.a get() = this
fun ViewModelStoreOwner.c() = viewModelStore
fun HasDefaultViewModelProviderFactory.a() = defaultViewModelCreationExtras
fun ViewModel.c(key: String): Any? = getTag<Any>(key)
fun ViewModel.a(key: String, value: Any) = setTagIfAbsent(key, value)
@Suppress("EXPOSED_RECEIVER_TYPE")
val SavedStateHandleController.c get() = isAttached
@Suppress("EXPOSED_RECEIVER_TYPE")
fun SavedStateHandleController.b(registry: SavedStateRegistry, lifecycle: Lifecycle) = attachToLifecycle(registry, lifecycle)
var SavedStateHandle.a: Map<String, Any?>
    get() = keys().associateWith { get<Any?>(it) }
    set(values) = values.forEach { (key, value) -> set(key, value) }
val ViewModelProvider.NewInstanceFactory.Companion.b get() = ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY
fun <T : ViewModel> ViewModelProvider.i(modelClass: KClass<T>, key: String) = get(key, modelClass.java)
val CreationExtras.Empty.b: CreationExtras get() = this
fun SavedStateRegistryOwner.b() = savedStateRegistry
fun SavedStateRegistry.N() = runOnNextRecreation(LegacySavedStateHandleController.OnRecreation::class.java)
fun SavedStateRegistry.y() = getSavedStateProvider(HANDLES_PROVIDER_KEY)
fun SavedStateRegistry.K(key: String, provider: SavedStateRegistry.SavedStateProvider) = registerSavedStateProvider(key, provider)
val Dispatchers.a get() = Dispatchers.Main
val MainCoroutineDispatcher.f get() = immediate
fun CoroutineContext.f(other: CoroutineContext) = plus(other)
val EmptyCoroutineContext.a: CoroutineContext get() = this

private const val HANDLES_PROVIDER_KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider"

/** Dispatches the activity's lifecycle events from API 29 on. */
@Suppress("EXPOSED_SUPER_CLASS")
class H_2 : ReportFragment.LifecycleCallbacks()

/** The creation-extras key for the default args (0), and the lock of the view-model scopes (5). */
class L_2(val kind: Int) : CreationExtras.Key<Any>

/** On ON_START, removes itself and has the registry recreate the handles on the next recreation. */
class g_2(private val lifecycle: Lifecycle, private val kind: Int, private val registry: SavedStateRegistry) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) when (kind) {
            1 -> {
                lifecycle.removeObserver(this)
                registry.N()
            }
        }
    }
}

/** On ON_CREATE, removes itself and restores the handles provider. */
class e_2(private val kind: Int, private val provider: N_2) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) when (kind) {
            1 -> {
                source.lifecycle.removeObserver(this)
                provider.b()
            }
        }
    }
}

/** Saves every handle of the owner's handles view model; [c] is the restored bundle once [b] ran. */
class N_2(private val registry: SavedStateRegistry, private val owner: ViewModelStoreOwner) :
    SavedStateRegistry.SavedStateProvider {
    private var restored = false
    @JvmField
    var c: Bundle? = null

    fun b() {
        if (!restored) {
            c = registry.consumeRestoredStateForKey(HANDLES_PROVIDER_KEY)
            restored = true
        }
    }

    override fun saveState() = Bundle().also { out ->
        c?.let { out.putAll(it) }
        // Each handle's values as a flat bundle, the form that M_2.b restores
        for ((key, handle) in M_2.g(owner).b) {
            val values = handle.a
            if (values.isNotEmpty()) out.putBundle(key, bundleOf(*values.toList().toTypedArray()))
        }
        restored = false
    }
}

/** The saved-state handles of one view-model store, by key. */
class O_2 : ViewModel() {
    @JvmField
    val b = LinkedHashMap<String, SavedStateHandle>()
}

/** A lifecycle's coroutine scope, cancelled when the lifecycle is destroyed. */
class q_2(val lifecycle: Lifecycle, override val coroutineContext: CoroutineContext) : CoroutineScope,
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
fun p_2(scope: q_2, completion: Continuation<Unit>?): suspend CoroutineScope.() -> Unit = {
    if (scope.lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
        scope.lifecycle.addObserver(scope)
    } else {
        scope.coroutineContext.cancel()
    }
}
