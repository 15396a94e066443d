package androidx.lifecycle

import E1.b0_2
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import java.util.concurrent.atomic.AtomicReference

object M_2 {
    @JvmField
    val a = K0.e_2(28)

    @JvmField
    val b = K0.e_2(29)

    @JvmField
    val c = L_2(0)

    @JvmField
    val d_2 = L_2(5)

    @JvmStatic
    fun a(viewModel: S_2, registry: E0.n_2, lifecycle: x_2) {
        // Acts only on a controller not yet marked by c.
        val controller = viewModel.c("androidx.lifecycle.savedstate.vm.tag") as K_2?
        if (controller != null && !controller.c) {
            controller.b(registry, lifecycle)
            val state = lifecycle.d
            // In states below STARTED other than INITIALIZED, the registry step waits for a
            // lifecycle observer. Otherwise it runs at once.
            if (state != o_2.INITIALIZED && state.compareTo(o_2.STARTED) < 0) {
                lifecycle.a(g_2(lifecycle, 1, registry))
            } else {
                registry.N()
            }
        }
    }

    @JvmStatic
    fun b(savedState: Bundle?, defaultState: Bundle?): J {
        // Saved state wins over the defaults. With neither, the handle starts empty.
        val state = savedState ?: defaultState
        if (state == null) {
            val handle = J()
            LinkedHashMap<String, Any?>()
            handle.a = b0.a_2(emptyMap<String, Any?>())
            return handle
        }
        // Sets the class loader before reading so stored Parcelable values can be unparcelled.
        // Every key is then copied into the map.
        val classLoader = J::class.java.classLoader!!
        state.classLoader = classLoader
        val values = buildMap(state.size()) {
            for (key in state.keySet()) {
                put(key!!, state.get(key))
            }
        }
        val handle = J()
        LinkedHashMap<String, Any?>()
        handle.a = b0.a_2(values)
        return handle
    }

    @JvmStatic
    fun c(extras: c0.c_2): J {
        val values = extras.a
        // The three keyed extras are required and throw if absent. Default args may be null.
        val registryOwner = values[a] as i0.d?
            ?: throw IllegalArgumentException("CreationExtras must have a value by `SAVED_STATE_REGISTRY_OWNER_KEY`")
        val storeOwner = values[b] as X_2?
            ?: throw IllegalArgumentException("CreationExtras must have a value by `VIEW_MODEL_STORE_OWNER_KEY`")
        val defaultArgs = values[c] as Bundle?
        val key = values[V_2.b] as String?
            ?: throw IllegalArgumentException("CreationExtras must have a value by `VIEW_MODEL_KEY`")
        // e() must have registered the provider first.
        val provider = registryOwner.b().y() as? N_2
            ?: throw IllegalStateException("enableSavedStateHandles() wasn't called prior to createSavedStateHandle() call")
        val handles = g(storeOwner).b
        // Handles are cached per key, so repeated calls with one key share a handle.
        var handle = handles[key] as J?
        if (handle == null) {
            provider.b()
            // Take the restored state for this key once and drop it from the provider
            var restoredState: Bundle? = null
            val restored = provider.c
            if (restored != null && restored.containsKey(key)) {
                restoredState = restored.getBundle(key)
                if (restoredState == null) {
                    restoredState = B0.d.e()
                }
                restored.remove(key)
                // Once every restored key has been taken, the provider drops its bundle.
                if (restored.isEmpty) {
                    provider.c = null
                }
            }
            handle = b(restoredState, defaultArgs)
            handles.put(key, handle)
        }
        return handle
    }

    @JvmStatic
    fun d(activity: Activity, event: n_2) {
        if (activity is v_2) {
            val lifecycle = activity.d()
            if (lifecycle is x_2) {
                lifecycle.d(event)
            }
        }
    }

    @JvmStatic
    fun e(owner: i0.d) {
        val state = owner.d().d
        // Throws IllegalArgumentException past CREATED.
        require(state == o_2.INITIALIZED || state == o_2.CREATED)
        // Registers at most once. Later calls change nothing.
        if (owner.b().y() == null) {
            val provider = N_2(owner.b(), owner as X_2)
            owner.b().K("androidx.lifecycle.internal.SavedStateHandlesProvider", provider)
            owner.d().a(e_2(1, provider))
        }
    }

    // Returns the owner's cached scope, creating and registering it on first use
    @JvmStatic
    fun f(owner: v_2): q_2 {
        val lifecycle = owner.d()
        while (true) {
            val scopeHolder = lifecycle.a
            val existing = (scopeHolder.a as AtomicReference<Any?>).get() as q_2?
            if (existing != null) {
                return existing
            }
            val scope = q_2(lifecycle, m.y_2.r(b0_2(null), I1.m_2.a.f))
            val reference = scopeHolder.a as AtomicReference<Any?>
            // A thread that loses the race falls back to the outer loop and returns the other
            // thread's scope. Only the installed scope gets its job launched.
            do {
                if (reference.compareAndSet(null, scope)) {
                    E1.t_2.j(scope, I1.m_2.a.f, p_2(scope, null), 2)
                    return scope
                }
            } while (reference.get() == null)
        }
    }

    @JvmStatic
    fun g(owner: X_2): O_2 {
        val factory = K0.e_2(27)
        val extras: c0.b_2 = if (owner is j_2) {
            owner.a()
        } else {
            c0.a_2.b
        }
        val store = owner.c()
        return B.k_2(store, factory, extras).i(O_2::class, "androidx.lifecycle.internal.SavedStateHandlesVM") as O_2
    }

    @JvmStatic
    fun h(viewModel: i1.c_2): d0.a_2 {
        // The lock makes concurrent callers get one scope per view model.
        synchronized(d_2) {
            var scope = viewModel.c("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY") as d0.a_2?
            if (scope == null) {
                // Falls back to an empty context when no main dispatcher is available
                val context: n1.i_2 = try {
                    // With no main dispatcher available, the scope uses an empty context instead.
                    I1.m_2.a.f
                } catch (e: IllegalStateException) {
                    n1.j_2.a
                }
                scope = d0.a_2(context.f(b0_2(null)))
                viewModel.a("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY", scope)
            }
            return scope
        }
    }

    @JvmStatic
    fun i(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(H_2())
        }
        val manager = activity.fragmentManager
        if (manager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction()
                    .add(I_2(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit()
            // Running the transaction now makes the tag lookup find the fragment on the next call.
            manager.executePendingTransactions()
        }
    }

    @JvmStatic
    fun j(view: View, owner: v_2) {
        view.setTag(2131231233, owner)
    }
}
