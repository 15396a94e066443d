package compat

import android.app.AppOpsManager
import android.os.Build
import androidx.annotation.RequiresApi

object AppOpsCompat {
    /** The mode of usage access (GET_USAGE_STATS) for [uid] and [packageName]. */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun unsafeCheckOpNoThrow(appOpsManager: AppOpsManager, uid: Int, packageName: String) =
        appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName)
}
