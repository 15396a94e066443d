/*
 * Exercises the bridge under Robolectric: the storage scan's sizes with and without usage access,
 * and the icon map's image size. It also covers the timed callback in pollCallbacks and the bridge
 * button on the real screen. test.alpha is installed with 1024 code bytes, so its sizes read
 * 1024,2048,512.
 */
package app.bridge

import android.app.AppOpsManager
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.TextView
import app.installApp
import app.setUsageAccess
import app.storage.AppStorageScanner
import dev.cybercat.acbridge.v3.activity.MainActivity
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import usage.ui.AppUsageFragment

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun setUp(mode: Int) {
        setUsageAccess(mode)
        installApp("test.alpha", "Alpha", 1024)
    }

    /**
     * Scanned apps are matched by the id R.k_2.i derives from the package name, not by the name
     * itself.
     */
    private fun scannedSizes() = runBlocking { AppStorageScanner(app).loadInstalledApps() }
        .single { it.id == R.k_2.i("test.alpha") }.sizes

    @Test
    fun scanGivesSizesOnlyWithUsageAccess() {
        setUp(AppOpsManager.MODE_ALLOWED)
        assertEquals("1024,2048,512", scannedSizes())
        // Rescanning with the ignored mode shows that sizes come only with access; without it they
        // stay null.
        setUp(AppOpsManager.MODE_IGNORED)
        assertNull(scannedSizes())
    }

    @Test
    fun iconMapHoldsImagesOfIconSize() {
        setUp(AppOpsManager.MODE_ALLOWED)
        val state = BridgeState(app)
        runBlocking { state.loadUsageMap() }
        // The stored bytes must decode back into a bitmap whose width equals iconSize, 48.
        val icon = BitmapFactory.decodeByteArray(state.icons["test.alpha"], 0, state.icons["test.alpha"]!!.size)
        assertEquals(state.iconSize, icon.width)
        assertTrue(state.ready)
    }

    @Test
    fun pollCallbacksWaitsBatchSizeSecondsUnlessCancelled() {
        val controller = BridgeController()
        var calls = 0
        controller.callback = { calls++ }
        // An uncompleted Job keeps runCollector active, so the wait runs to its end.
        controller.runCollector = Job()
        MainScope().launch { controller.pollCallbacks() }
        // After 4.9 s the wait of batchSize seconds (5 s) has not elapsed; 0.2 s more crosses it
        // and the callback runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals(0, calls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, calls)

        // With runCollector already cancelled, pollCallbacks skips the callback even after 6 s, so
        // the count stays 1.
        controller.runCollector = Job().apply { cancel() }
        MainScope().launch { controller.pollCallbacks() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, calls)
    }

    @Test
    fun bridgeButtonShowsDetailsAfterTheWait() {
        setUp(AppOpsManager.MODE_ALLOWED)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments[0] as AppUsageFragment
        fragment.requireView().findViewById<TextView>(usage.ui.R.id.history_hollu).performClick()
        // The loop idles the main looper and sleeps briefly until the loading job is no longer
        // active.
        while (fragment.viewModel.bridge.runCollector!!.isActive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val details = fragment.requireView().findViewById<TextView>(usage.ui.R.id.details)
        // Loading is done but the details are still empty, since only the callback after the 5 s
        // wait publishes the state.
        assertEquals("", details.text.toString())
        // 5.1 s passes the wait, so the callback publishes the state and the collector writes the
        // app lines ending in the icon count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        assertTrue(details.text.contains("Alpha: 1024,2048,512"))
        assertTrue(details.text.endsWith("icons"))
    }
}
