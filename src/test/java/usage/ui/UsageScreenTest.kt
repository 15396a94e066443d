/*
 * Drives the usage screen through MainActivity under Robolectric. The action button's text and
 * color must follow usage access, and clicking it opens the access settings. The apps button must
 * list installed apps by label with their total sizes, and sizes drop to zero without access.
 * Detaching and reattaching the fragment must leave one collector per flow and no crash from the
 * old view's work.
 */
package usage.ui

import android.app.AppOpsManager
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import app.installApp
import app.setUsageAccess
import dev.cybercat.acbridge.v3.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageScreenTest {
    /**
     * The controller is only set up inside launch, so each test can set usage access and install
     * apps before the screen starts.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun launch(): AppUsageFragment {
        controller.setup()
        // The usage fragment is the only one MainActivity adds, so it is taken as the first
        // fragment.
        return controller.get().supportFragmentManager.fragments[0] as AppUsageFragment
    }

    @Test
    fun actionButtonShowsUsageAccessAndOpensItsSettings() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        val button = launch().getActionButton()
        val activity = controller.get()
        assertEquals(activity.getString(R.string.usage_restart), button.text.toString())
        assertEquals(activity.getColor(R.color.colorAccent), button.currentTextColor)

        setUsageAccess(AppOpsManager.MODE_IGNORED)
        // The new mode shows only after a pause and resume, which switches the text and color to
        // the start state.
        controller.pause().resume()
        assertEquals(activity.getString(R.string.usage_start), button.text.toString())
        assertEquals(activity.getColor(R.color.material_on_background_emphasis_medium), button.currentTextColor)

        button.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun appsButtonListsAppsByLabelWithSizes() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        installApp("test.beta", "Beta", 1000)
        // The lower-case label checks that sorting ignores case.
        installApp("test.alpha", "alpha", 2000)
        val fragment = launch()
        fragment.requireView().findViewById<TextView>(R.id.supreme_wonder).performClick()
        val listed = fragment.apps.filter { it.packageName.startsWith("test.") }
        // Sizes add code, data and cache: 2000 + 2048 + 512 = 4560 and 1000 + 2048 + 512 = 3560.
        // "alpha" still sorts before "Beta".
        assertEquals(listOf("alpha" to 4560L, "Beta" to 3560L), listed.map { it.name to it.appSize })
        assertEquals(fragment.apps, fragment.viewModel.appsFlow.value)

        // Rows and focus appear only after the looper runs, since the list reaches the view
        // through the flow collector.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = fragment.getFocusView() as ViewGroup
        assertEquals(fragment.apps.size, rows.childCount)
        assertTrue((0 until rows.childCount).any { (rows.getChildAt(it) as TextView).text.startsWith("alpha") })
        assertTrue(rows.isFocused)
    }

    @Test
    fun appsButtonGivesSizesZeroWithoutUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_IGNORED)
        installApp("test.beta", "Beta", 1000)
        val fragment = launch()
        fragment.requireView().findViewById<TextView>(R.id.supreme_wonder).performClick()
        // Without usage access the app is still listed, but with size 0.
        assertEquals(listOf(0L), fragment.apps.filter { it.packageName == "test.beta" }.map { it.appSize })
    }

    @Test
    fun recreatedViewKeepsOneCollectorAndDropsTheOldViewsWork() {
        val fragment = launch()
        fragment.requireView().findViewById<TextView>(R.id.supreme_wonder).performClick()
        val fragments = controller.get().supportFragmentManager
        // A temporary handler records any exception that the detached view's pending work throws
        // while the looper idles, instead of letting it end the test.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        fragments.beginTransaction().detach(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The original handler is restored before asserting, so a failed assertion cannot leave
        // the capture in place.
        thread.uncaughtExceptionHandler = handler
        assertNull(crash)
        fragments.beginTransaction().attach(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // After reattaching, each flow has exactly one subscriber, so the old view's collectors
        // were cancelled rather than stacked.
        assertEquals(1, fragment.viewModel.appsFlow.subscriptionCount.value)
        assertEquals(1, fragment.viewModel.detailsFlow.subscriptionCount.value)
    }
}
