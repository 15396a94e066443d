package usage.ui

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.model.AppInfoModel
import com.google.android.material.button.MaterialButton
import compat.AppOpsCompat
import kotlinx.coroutines.launch
import usage.viewmodel.UsageViewModel

/** The app-list page is this screen. */
typealias AppListViewModel = AppUsageFragment

/**
 * Usage App Fragment. Shows the app usage screen and whether usage access is granted.
 */
class AppUsageFragment : Fragment() {

    val pageName = "apps"

    /** The installed apps that [AppListLoader] loaded last. */
    var apps: List<AppInfoModel> = emptyList()

    /**
     * Screen view model, created in [onCreateView].
     */
    lateinit var viewModel : UsageViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Scoped to this fragment, so the same model is returned after a configuration change.
        viewModel = ViewModelProvider(this).get(UsageViewModel::class.java)
        // false : the container attaches the view itself
        return inflater.inflate(R.layout.app_usage, container, false)
    }

    /**
     * Subscribes to the view model's flows in the view's [lifecycleScope], so they stop with the view,
     * and sets the button listeners.
     */
    override fun onViewCreated(view : View, savedInstanceState: Bundle?) {
        // Each flow gets its own coroutine because collect suspends until its flow completes.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.appsFlow.collect(StateCollector(this@AppUsageFragment, 0)) }
        viewLifecycleOwner.lifecycleScope.launch { viewModel.detailsFlow.collect(StateCollector(this@AppUsageFragment, 1)) }

        // set listeners...
        getActionButton().setOnClickListener(ButtonClickListener(this, 0))
        requireView().findViewById<MaterialButton>(R.id.supreme_wonder)
            .setOnClickListener(ButtonClickListener(this, 1))
        requireView().findViewById<MaterialButton>(R.id.history_hollu)
            .setOnClickListener(ButtonClickListener(this, 2))
    }

    fun getActionButton() : MaterialButton {
        // Looked up on each call; requireView throws when no view exists.
        return requireView().findViewById<MaterialButton>(R.id.supreme_common)
    }

    /** The rows container of the app list. */
    fun getFocusView(): View = requireView().findViewById(R.id.app_rows)

    override fun onResume() {
        // Checked on every resume so the button shows access granted or revoked while the screen
        // was away.
        super.onResume()

        // Show whether usage access is granted
        val context = requireContext()
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Same check as when loading the app list: API 29+ goes through AppOpsCompat.
        val appOpsCheck = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppOpsCompat.unsafeCheckOpNoThrow(
                appOpsManager,
                Process.myUid(),
                context.packageName
            )
        } else {
            appOpsManager.checkOpNoThrow(
                @Suppress("DEPRECATION") AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
            )
        }
        // Only MODE_ALLOWED counts as granted.
        val granted = appOpsCheck == AppOpsManager.MODE_ALLOWED
        if (granted) {
            getActionButton().text = requireContext().resources.getString(R.string.usage_restart)
            getActionButton().setTextColor(requireContext().getColor(R.color.colorAccent))
        } else {
            getActionButton().text = requireContext().resources.getString(R.string.usage_start)
            getActionButton()
                .setTextColor(requireContext().getColor(R.color.material_on_background_emphasis_medium))
        }
    }
}
