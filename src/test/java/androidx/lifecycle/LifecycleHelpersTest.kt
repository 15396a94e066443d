/*
 * Checks the app's own lifecycle helpers under Robolectric. lifecycleScope and viewModelScope must
 * each return one scope per owner, cancelled on destroy or clear. Saved-state handles made through
 * M_2.c must be shared per key and survive save and restore. They must also be refused when the
 * extras lack the M_2.a entry.
 */
package androidx.lifecycle

import org.robolectric.RuntimeEnvironment
import dev.cybercat.acbridge.v3.activity.MainActivity
import android.os.Bundle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import usage.viewmodel.UsageViewModel

@RunWith(RobolectricTestRunner::class)
class LifecycleHelpersTest {
    @Test
    fun lifecycleScopeIsOneScopeCancelledOnDestroy() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val scope = controller.get().lifecycleScope
        // Reading the property twice must give the same instance, not a fresh scope per access.
        assertSame(scope, controller.get().lifecycleScope)
        controller.destroy()
        assertFalse(scope.isActive)
    }

    @Test
    fun viewModelScopeIsOneScopeCancelledOnClear() {
        val store = ViewModelStore()
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication())
        val viewModel = ViewModelProvider(store, factory).get(UsageViewModel::class.java)
        val scope = viewModel.viewModelScope
        assertSame(scope, viewModel.viewModelScope)
        assertTrue(scope.isActive)
        // Clearing the store clears its view models, and the scope must then be cancelled.
        store.clear()
        assertFalse(scope.isActive)
    }

    private fun handle(activity: MainActivity): SavedStateHandle {
        M_2.e(activity)
        val extras = MutableCreationExtras()
        // The activity fills both M_2.a and M_2.b, and a fixed view-model key is added, so
        // repeated calls for one activity ask for the same handle.
        extras[M_2.a] = activity
        extras[M_2.b] = activity
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = "key"
        return M_2.c(extras)
    }

    @Test
    fun savedStateHandlesAreSharedByKeyRestoredAndNeedTheOwnerKey() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val handle = handle(controller.get())
        // A second call for the same activity and key returns the very same handle.
        assertSame(handle, handle(controller.get()))
        handle["count"] = 3
        val saved = Bundle()
        // The first activity's state is saved and a new activity is created from it, which must
        // bring back count 3 under the same key.
        controller.saveInstanceState(saved)
        assertEquals(3, handle(Robolectric.buildActivity(MainActivity::class.java).create(saved).get()).get<Int>("count"))

        // These extras lack M_2.a, and M_2.c must reject them with IllegalArgumentException.
        val extras = MutableCreationExtras()
        extras[M_2.b] = controller.get()
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = "key"
        assertThrows(IllegalArgumentException::class.java) { M_2.c(extras) }
    }
}
