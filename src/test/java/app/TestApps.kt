/*
 * Sets usage access for this app through the AppOps shadow. It also installs fake packages in the
 * package-manager shadow with matching storage stats, so scans see known labels and sizes.
 */
package app

import android.app.AppOpsManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.os.storage.StorageManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private val app get() = RuntimeEnvironment.getApplication()

/**
 * The mode is set for this process's uid and the app's own package name.
 */
fun setUsageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

/** Installs [packageName] with [appBytes] of code, 2048 of data and 512 of cache. */
fun installApp(packageName: String, label: String, appBytes: Long) {
    val info = PackageInfo()
    info.packageName = packageName
    info.applicationInfo = ApplicationInfo()
    info.applicationInfo!!.packageName = packageName
    info.applicationInfo!!.nonLocalizedLabel = label
    // Stats are keyed by the default storage volume, so the app info points at that same volume
    // for lookups to find them.
    info.applicationInfo!!.storageUuid = StorageManager.UUID_DEFAULT
    shadowOf(app.packageManager).installPackage(info)
    // With appBytes 1000 the three parts sum to 1000 + 2048 + 512 = 3560, the size the list tests
    // expect.
    val stats = StorageStats()
    stats.codeBytes = appBytes
    stats.dataBytes = 2048
    stats.cacheBytes = 512
    shadowOf(app.getSystemService(StorageStatsManager::class.java))
        .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats)
}
