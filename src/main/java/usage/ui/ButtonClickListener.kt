package usage.ui

import android.content.Intent
import android.provider.Settings
import android.view.View

/** 0: opens the usage-access settings; 1: loads the app list; 2: runs the bridge. */
internal class ButtonClickListener(private val fragment: AppUsageFragment, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> fragment.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            1 -> AppListLoader(fragment).load()
            2 -> fragment.viewModel.runBridge()
        }
    }
}
