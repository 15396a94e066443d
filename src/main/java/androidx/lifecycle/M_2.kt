/*
 * Provides static helpers that connect ViewModels, saved state and lifecycles. Saved-state handles
 * come from a provider that e registers while the owner is INITIALIZED or CREATED, so e must run
 * before c. c reads owners, arguments and a key from creation extras, then caches one handle per
 * key in a ViewModel that g gets from the owner's store. It builds each handle with b from
 * restored state or default arguments. Coroutine scopes are created lazily and stored once: f uses
 * a compare-and-set on the lifecycle's reference, and h uses a lock on d_2.
 */
package androidx.lifecycle

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object M_2 {
    /**
     * a, b and c are the extras keys that c reads for the registry owner, the store owner and the
     * optional default arguments.
     */
    @JvmField
    val a = SAVED_STATE_REGISTRY_OWNER_KEY

    @JvmField
    val b = VIEW_MODEL_STORE_OWNER_KEY

    @JvmField
    val c = DEFAULT_ARGS_KEY

    /**
     * Lock object for h, so that checking for the scope tag and then setting it happen as one
     * step.
     */
    @JvmField
    val d_2 = Any()

    /**
     * Attaches the controller to the registry and lifecycle, then picks how it is recreated from
     * the lifecycle state.
     */
    @JvmStatic
    fun a(viewModel: ViewModel, registry: SavedStateRegistry, lifecycle: LifecycleRegistry) {
        // Acts only on a controller not yet attached.
        val controller = viewModel.getTag<SavedStateHandleController>("androidx.lifecycle.savedstate.vm.tag")
        if (controller != null && !controller.isAttached) {
            controller.attachToLifecycle(registry, lifecycle)
            val state = lifecycle.currentState
            // States below STARTED, except INITIALIZED, get a RecreateOnStartObserver. For
            // example, CREATED adds the observer, while INITIALIZED, STARTED or RESUMED call
            // runOnNextRecreation instead.
            if (state != Lifecycle.State.INITIALIZED && state.compareTo(Lifecycle.State.STARTED) < 0) {
                lifecycle.addObserver(RecreateOnStartObserver(lifecycle, 1, registry))
            } else {
                registry.runOnNextRecreation(LegacySavedStateHandleController.OnRecreation::class.java)
            }
        }
    }

    @JvmStatic
    fun b(savedState: Bundle?, defaultState: Bundle?): SavedStateHandle {
        // Saved state replaces the defaults entirely rather than merging with them. When both are
        // null, the result is an empty handle.
        val state = savedState ?: defaultState
        if (state == null) {
            val handle = SavedStateHandle()
            handle.values = LinkedHashMap(emptyMap<String, Any?>())
            return handle
        }
        val classLoader = SavedStateHandle::class.java.classLoader!!
        // The class loader is set before any value is read, so parcelled values are unpacked with
        // the class loader of SavedStateHandle.
        state.classLoader = classLoader
        // Copies every key and value into a map sized to the bundle. The insertion order of the
        // map follows the bundle's key set.
        val values = buildMap(state.size()) {
            for (key in state.keySet()) {
                put(key!!, state.get(key))
            }
        }
        val handle = SavedStateHandle()
        handle.values = LinkedHashMap(values)
        return handle
    }

    @JvmStatic
    fun c(extras: MutableCreationExtras): SavedStateHandle {
        // The registry owner, the store owner and the view-model key are required, and each
        // missing one throws IllegalArgumentException. Default arguments may be null.
        val registryOwner = extras[a]
            ?: throw IllegalArgumentException("CreationExtras must have a value by `SAVED_STATE_REGISTRY_OWNER_KEY`")
        val storeOwner = extras[b]
            ?: throw IllegalArgumentException("CreationExtras must have a value by `VIEW_MODEL_STORE_OWNER_KEY`")
        val defaultArgs = extras[c]
        val key = extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY]
            ?: throw IllegalArgumentException("CreationExtras must have a value by `VIEW_MODEL_KEY`")
        // Throws IllegalStateException when e has not registered the handles provider on this
        // registry.
        val provider = registryOwner.savedStateRegistry.getSavedStateProvider(HANDLES_PROVIDER_KEY) as? SavedHandlesProvider
            ?: throw IllegalStateException("enableSavedStateHandles() wasn't called prior to createSavedStateHandle() call")
        val handles = g(storeOwner).handles
        // Handles are cached per view-model key, so later calls with the same key return the same
        // handle without restoring again.
        var handle = handles[key]
        if (handle == null) {
            // The provider restores its state before restoredState is read here.
            provider.performRestore()
            // Take the restored state for this key once and drop it from the provider
            var restoredState: Bundle? = null
            val restored = provider.restoredState
            if (restored != null && restored.containsKey(key)) {
                restoredState = restored.getBundle(key)
                // A key that is present but maps to null still becomes an empty Bundle. So b uses
                // that empty state and ignores defaultArgs: a restored "k" with a null value gives
                // an empty handle even when defaults exist.
                if (restoredState == null) {
                    restoredState = Bundle()
                }
                restored.remove(key)
                // Once every restored key has been taken, the provider's restored state is dropped
                // as a whole.
                if (restored.isEmpty) {
                    provider.restoredState = null
                }
            }
            handle = b(restoredState, defaultArgs)
            handles.put(key, handle)
        }
        return handle
    }

    @JvmStatic
    fun d(activity: Activity, event: Lifecycle.Event) {
        // Does nothing unless the activity is a LifecycleOwner whose lifecycle is a
        // LifecycleRegistry.
        if (activity is LifecycleOwner) {
            val lifecycle = activity.lifecycle
            if (lifecycle is LifecycleRegistry) {
                lifecycle.handleLifecycleEvent(event)
            }
        }
    }

    @JvmStatic
    fun e(owner: SavedStateRegistryOwner) {
        val state = owner.lifecycle.currentState
        // require throws IllegalArgumentException in any state past CREATED, such as STARTED.
        require(state == Lifecycle.State.INITIALIZED || state == Lifecycle.State.CREATED)
        // Repeated calls find the registered provider and change nothing. The owner must also be a
        // ViewModelStoreOwner, or the cast throws ClassCastException.
        if (owner.savedStateRegistry.getSavedStateProvider(HANDLES_PROVIDER_KEY) == null) {
            val provider = SavedHandlesProvider(owner.savedStateRegistry, owner as ViewModelStoreOwner)
            owner.savedStateRegistry.registerSavedStateProvider(HANDLES_PROVIDER_KEY, provider)
            owner.lifecycle.addObserver(RestoreOnCreateObserver(1, provider))
        }
    }

    // Returns the owner's cached scope, creating and registering it on first use
    @JvmStatic
    fun f(owner: LifecycleOwner): LifecycleCoroutineScope {
        val lifecycle = owner.lifecycle
        // Uses no lock. When another thread stores its scope first, compareAndSet fails and the
        // inner loop ends once the holder is not null. The outer loop then returns that thread's
        // scope, and the scope built here is discarded.
        while (true) {
            val scopeHolder = lifecycle.mInternalScopeRef
            val existing = scopeHolder.get() as LifecycleCoroutineScope?
            if (existing != null) {
                return existing
            }
            val scope = LifecycleCoroutineScope(lifecycle, SupervisorJob(null) + Dispatchers.Main.immediate)
            do {
                if (scopeHolder.compareAndSet(null, scope)) {
                    // Only the thread that wins compareAndSet launches the registration, so each
                    // lifecycle registers its scope only once.
                    scope.launch(Dispatchers.Main.immediate, block = registerScope(scope, null))
                    return scope
                }
            } while (scopeHolder.get() == null)
        }
    }

    @JvmStatic
    fun g(owner: ViewModelStoreOwner): SavedHandlesViewModel {
        // Gets the holder ViewModel under a fixed key from the owner's store, so every caller with
        // the same store shares one handles map. It uses the owner's default creation extras when
        // it has any.
        val factory = viewModelFactory { initializer { SavedHandlesViewModel() } }
        val extras: CreationExtras = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        val store = owner.viewModelStore
        return ViewModelProvider(store, factory, extras).get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedHandlesViewModel::class.java)
    }

    @JvmStatic
    fun h(viewModel: ViewModel): CloseableCoroutineScope {
        synchronized(d_2) {
            // Each ViewModel gets at most one scope, stored as a tag.
            var scope = viewModel.getTag<CloseableCoroutineScope>("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY")
            if (scope == null) {
                // Falls back to an empty context when no main dispatcher is available
                val context: CoroutineContext = try {
                    Dispatchers.Main.immediate
                } catch (e: IllegalStateException) {
                    EmptyCoroutineContext
                }
                // SupervisorJob keeps one failed child from cancelling the other children of the
                // scope.
                scope = CloseableCoroutineScope(context + SupervisorJob(null))
                viewModel.setTagIfAbsent("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY", scope)
            }
            return scope
        }
    }

    @JvmStatic
    fun i(activity: Activity) {
        // From API 29 (Q) onward, lifecycle callbacks are also registered on the activity, in
        // addition to the fragment added below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(ReportFragment.LifecycleCallbacks())
        }
        val manager = activity.fragmentManager
        // The tag lookup adds the ReportFragment only once per activity. Running pending
        // transactions at once lets a repeated call find the fragment straight away.
        if (manager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction()
                    .add(ReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit()
            manager.executePendingTransactions()
        }
    }

    @JvmStatic
    fun j(view: View, owner: LifecycleOwner) {
        // Stores the owner in the view's tags under a fixed resource id.
        view.setTag(2131231233, owner)
    }
}
