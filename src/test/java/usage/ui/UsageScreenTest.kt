package usage.ui

import android.app.AppOpsManager
import android.app.usage.StorageStats
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import android.widget.TextView
import dev.cybercat.acbridge.v3.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun allowUsageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    private fun install(packageName: String, label: String, appBytes: Long) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.nonLocalizedLabel = label
        info.applicationInfo!!.storageUuid = StorageManager.UUID_DEFAULT
        shadowOf(app.packageManager).installPackage(info)
        val stats = StorageStats()
        stats.codeBytes = appBytes
        stats.dataBytes = 20
        stats.cacheBytes = 3
        shadowOf(app.getSystemService(Context.STORAGE_STATS_SERVICE) as android.app.usage.StorageStatsManager)
            .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats)
    }

    private fun launch(): AppUsageFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity.supportFragmentManager.fragments[0] as AppUsageFragment
    }

    @Test
    fun actionButtonShowsUsageAccessAndOpensItsSettings() {
        allowUsageAccess(AppOpsManager.MODE_ALLOWED)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = controller.get().supportFragmentManager.fragments[0] as AppUsageFragment
        val button = fragment.getActionButton()
        assertEquals(app.getString(dev.cybercat.acbridge.v3.R.string.usage_restart), button.text.toString())
        assertEquals(app.getColor(R.color.colorAccent), button.currentTextColor)

        allowUsageAccess(AppOpsManager.MODE_IGNORED)
        controller.pause().resume()
        assertEquals(app.getString(R.string.usage_start), button.text.toString())
        assertEquals(controller.get().getColor(R.color.material_on_background_emphasis_medium), button.currentTextColor)

        button.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)
    }

    @Test
    fun appsButtonListsAppsByLabelWithSizes() {
        allowUsageAccess(AppOpsManager.MODE_ALLOWED)
        install("test.beta", "Beta", 1000)
        install("test.alpha", "alpha", 2000)
        val fragment = launch()
        fragment.requireView().findViewById<TextView>(R.id.supreme_wonder).performClick()
        val listed = fragment.apps.filter { it.packageName.startsWith("test.") }
        assertEquals(listOf("alpha" to 2023L, "Beta" to 1023L), listed.map { it.name to it.appSize })
        assertEquals(fragment.apps, fragment.viewModel.appsFlow.value)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = fragment.getFocusView() as android.view.ViewGroup
        assertEquals(fragment.apps.size, rows.childCount)
        assertTrue((0 until rows.childCount).any { (rows.getChildAt(it) as TextView).text.startsWith("alpha") })
        assertTrue(rows.isFocused)
    }

    @Test
    fun appsButtonGivesSizesZeroWithoutUsageAccess() {
        allowUsageAccess(AppOpsManager.MODE_IGNORED)
        install("test.beta", "Beta", 1000)
        val fragment = launch()
        fragment.requireView().findViewById<TextView>(R.id.supreme_wonder).performClick()
        assertEquals(listOf(0L), fragment.apps.filter { it.packageName == "test.beta" }.map { it.appSize })
    }
}
