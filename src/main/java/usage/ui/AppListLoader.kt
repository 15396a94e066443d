/*
 * Builds the app list on the calling thread. It reads every installed application, attaches each
 * one's total storage size and icon, sorts the result with the comparator, stores it on the
 * screen, and then launches loadStats. Sizes are only queried when the usage-access app op is
 * allowed and the platform is API 26 or later. The screen must have a view, because load() calls
 * requireContext and launches in the view's lifecycle scope.
 */
package usage.ui

import android.app.AppOpsManager
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import androidx.lifecycle.lifecycleScope
import app.model.AppInfoModel
import compat.AppLabelComparator
import compat.AppOpsCompat
import java.util.Arrays
import kotlinx.coroutines.launch

/**
 * Builds the sorted list of installed apps with their storage size and icon.
 */
internal class AppListLoader(private val viewModel: AppListViewModel) {

    fun load() {
        val ctx = viewModel.requireContext()
        val pm = ctx.packageManager
        val statsManager = ctx.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        val userHandle = Process.myUserHandle()

        val comparator = AppLabelComparator(3)

        // Starts true and only ever changes to false, when a size query throws SecurityException;
        // it is not reset during this call.
        var hasUsageStatsPermission = true
        val appOpsManager = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appOpsCheck = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppOpsCompat.unsafeCheckOpNoThrow(
                appOpsManager,
                Process.myUid(),
                ctx.packageName
            )
        } else {
            appOpsManager.checkOpNoThrow(
                @Suppress("DEPRECATION") AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                ctx.packageName
            )
        }
        // Any mode other than MODE_ALLOWED counts as denied, so every app then gets size 0 without
        // a query.
        val hasPermission = appOpsCheck == AppOpsManager.MODE_ALLOWED

        val packages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pm.getInstalledApplications(PackageManager.MATCH_ALL)
        } else {
            @Suppress("DEPRECATION")
            pm.getInstalledApplications(0)
        }

        val apps = packages.mapNotNull { appInfo ->
            val name = appInfo.loadLabel(pm).toString()
            val packageName = appInfo.packageName
            // Package sizes need usage access (API 26+)
            val appSize = if (hasPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Stop querying sizes after the first SecurityException
                val storageStats = if (hasUsageStatsPermission) {
                    try {
                        statsManager.queryStatsForPackage(
                            appInfo.storageUuid,
                            appInfo.packageName, userHandle
                        )
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                        // Once this is false, later packages skip the query and get size 0; other
                        // exceptions only zero the current package and querying goes on.
                        hasUsageStatsPermission = false
                        null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                if (storageStats != null) {
                    // The size is app plus data plus cache bytes; for example, 10 MB app, 5 MB
                    // data and 1 MB cache give 16 MB.
                    storageStats.appBytes + storageStats.dataBytes +
                            storageStats.cacheBytes
                } else 0L
            } else {
                0L
            }
            // Fall back to a default icon when the app's icon can't be loaded
            val icon: Drawable? = try {
                pm.getApplicationIcon(appInfo)
            } catch (e: Exception) {
                ctx.getDrawable(R.drawable.ic_app_inset)
            }
            AppInfoModel(name, packageName, appSize, icon)
        }.let { mapped ->
            if (mapped.size > 1) {
                // Lists of zero or one item need no ordering, so only longer lists are copied to
                // an array, sorted in place and wrapped by asList.
                val sorted = mapped.toTypedArray()
                Arrays.sort(sorted, comparator)
                sorted.asList()
            } else {
                mapped.toList()
            }
        }

        // The list is stored before the launch, so loadStats receives the same list the screen
        // holds.
        viewModel.apps = apps

        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewModel.viewLifecycleOwner.lifecycleScope.launch { loadStats(viewModel, apps) }
    }
}
