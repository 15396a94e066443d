/*
 * Builds an AppInfoModel for each installed application, with storage sizes added when usage
 * access is granted. The ContextWrapper form holds a PackageManager and an inner scanner made with
 * the Context form, which holds a StorageStatsManager and the current user handle.
 * createAppInfoModel queries sizes only when the flags of both scanners are true.
 * loadInstalledApps runs chunks of packages in parallel IO coroutines and waits for all of them.
 * The Executor form instead uses the two fields as a lock and a callback list for cancelAll.
 */
package app.storage

import android.app.AppOpsManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.UserHandle
import dev.cybercat.acbridge.v3.model.AppInfoModel
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class AppStorageScanner {
    private var usageAccessGranted = false
    /**
     * The types of manager_ and owner_ depend on the constructor, and every use casts them, so a
     * method called on the wrong form throws ClassCastException.
     */
    private val manager_: Any
    private val owner_: Any
    constructor(context: Context) {
        this.manager_ = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        // This inner form always reports access. The real check is the flag of the outer scanner.
        this.usageAccessGranted = true
        this.owner_ = Process.myUserHandle()
    }
    constructor(context: ContextWrapper) {

        this.manager_ = context.packageManager
        // The cast selects the Context constructor rather than this ContextWrapper one.
        this.owner_ = AppStorageScanner(context as Context)

        var result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    appOps.unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(),
                        context.packageName
                    )
                }

                else -> {
                    appOps.checkOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(),
                        context.packageName
                    )
                }
            }
        } else {
            // Below API 26 (O) the mode is always MODE_IGNORED, so storage sizes are never
            // queried.
            AppOpsManager.MODE_IGNORED
        }

        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_ERRORED both leave access
        // off.
        usageAccessGranted = (result == AppOpsManager.MODE_ALLOWED)
    }
    constructor(executor: Executor, reportFullyDrawn: () -> Unit) {
        // Lock object and the list of pending callbacks
        this.manager_ = Any()
        // Only cancelAll works with this form. loadInstalledApps and createAppInfoModel need the
        // ContextWrapper form.
        this.owner_ = ArrayList<() -> Unit>()
    }

    // Marks this instance as done and runs the pending callbacks once
    fun cancelAll() = synchronized(manager_) {
        usageAccessGranted = true
        @Suppress("UNCHECKED_CAST")
        val callbacks = owner_ as ArrayList<() -> Unit>
        for (callback in callbacks){ callback() }
        // Clearing the list after running it means a second call runs nothing.
        callbacks.clear()
    }

    suspend fun loadInstalledApps(): ArrayList<AppInfoModel> {
        val packageManager: PackageManager = this.manager_ as PackageManager
        val packages = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            // From API 24 (N), MATCH_UNINSTALLED_PACKAGES also lists packages that were removed
            // but kept their data.
            packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
        }
        else -> {
            packageManager.getInstalledApplications(0)
        }
        }

        val models = ArrayList<AppInfoModel>()
        val jobs = ArrayList<Job>()
        // Each chunk runs in its own IO coroutine, so the order of models in the result depends on
        // timing, not on the package list.
        for (chunk in l1.h.b0(packages)) {
            jobs.add(CoroutineScope(Dispatchers.IO).launch {
                for (packageInfo in chunk) {
                    val model = createAppInfoModel(this@AppStorageScanner, packageInfo)
                    // Several IO threads add to the same ArrayList, so each add holds the list's
                    // lock.
                    synchronized(models) { models.add(model) }
                }
            })
        }
        jobs.joinAll()
        return models
    }

    companion object{
        @JvmStatic
        fun createAppInfoModel(scanner: AppStorageScanner, packageInfo: ApplicationInfo): AppInfoModel {

            val packageManager = scanner.manager_ as PackageManager

            val id = R.k_2.i(packageInfo.packageName)
            val name = packageInfo.loadLabel(packageManager).toString()
            val model = AppInfoModel(id, name)

            var storageStats: StorageStats? = null
            // Needs API 26 (O) or later and access on both the outer and inner scanners.
            if (scanner.usageAccessGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val statsScanner = scanner.owner_ as AppStorageScanner
                if (statsScanner.usageAccessGranted) {
                    try {
                        storageStats = (statsScanner.manager_ as StorageStatsManager).queryStatsForPackage(packageInfo.storageUuid,packageInfo.packageName,statsScanner.owner_ as UserHandle)
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                        // A SecurityException turns off access on the inner scanner, so later
                        // packages skip the query. Other exceptions affect only this package,
                        // which is left without sizes.
                        statsScanner.usageAccessGranted = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Sizes join as "appBytes,dataBytes,cacheBytes". For example, 1024, 2048 and 0 give
            // "1024,2048,0".
            if (storageStats != null) model.setStorageSizes(storageStats.appBytes.toString() + "," + storageStats.dataBytes + "," + storageStats.cacheBytes)
            return model
        }
    }
}
