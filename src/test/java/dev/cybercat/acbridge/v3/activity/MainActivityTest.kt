/*
 * Checks the start animation's timing on the paused main looper. The content frame grows by 200
 * px, and then the app name and afterwards the logo become visible. With initialized cleared, the
 * frame still grows but both stay hidden.
 */
package dev.cybercat.acbridge.v3.activity

import android.os.Looper
import android.view.View
import dev.cybercat.acbridge.v3.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Fields are built per test instance, so each test gets a freshly set-up activity and its own
     * starting frame height.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val start = activity.contentFrame.layoutParams.height
    private val name = activity.findViewById<View>(R.id.tvAppName)
    private val logo = activity.findViewById<View>(R.id.ivAppLogo)

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun launchGrowsTheFrameThenShowsNameAndLogo() {
        // At 2.9 s nothing has changed; by 4.1 s the name shows, and by 5.1 s the logo shows and
        // the frame is 200 px taller.
        idle(2900)
        assertEquals(start, activity.contentFrame.layoutParams.height)
        assertEquals(View.INVISIBLE, name.visibility)
        idle(1200)
        assertEquals(View.VISIBLE, name.visibility)
        assertEquals(View.INVISIBLE, logo.visibility)
        idle(1000)
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(start + 200, activity.contentFrame.layoutParams.height)
    }

    @Test
    fun withoutInitializedTheFrameGrowsAndNameAndLogoStayHidden() {
        activity.initialized = false
        idle(6000)
        assertEquals(start + 200, activity.contentFrame.layoutParams.height)
        assertEquals(View.INVISIBLE, name.visibility)
        assertEquals(View.INVISIBLE, logo.visibility)
    }
}
