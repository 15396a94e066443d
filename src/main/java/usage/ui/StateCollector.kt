/*
 * Renders flow emissions into the fragment's view. Kind 0 rebuilds the app-list rows from a list
 * of app models, and kind 1 writes the bridge's apps and icon count into the details text. Each
 * emission calls requireView, so it must only run while the fragment has a view.
 */
package usage.ui

import android.text.format.Formatter
import android.view.ViewGroup
import android.widget.TextView
import app.bridge.BridgeState
import app.model.AppInfoModel
import kotlinx.coroutines.flow.FlowCollector

/** 0: shows the app list as rows; 1: shows the bridge's loaded state. */
internal class StateCollector(private val fragment: AppUsageFragment, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val view = fragment.requireView()
        when (kind) {
            0 -> {
                val rows = fragment.getFocusView() as ViewGroup
                // Clearing first makes each emission replace the rows rather than append to them.
                rows.removeAllViews()
                @Suppress("UNCHECKED_CAST")
                for (app in value as List<AppInfoModel>) {
                    rows.addView(TextView(view.context).apply {
                        text = "${app.name}  ${Formatter.formatShortFileSize(context, app.appSize)}"
                        // A compound drawable draws nothing until its bounds are set, so each icon
                        // is sized to 48 px first.
                        app.icon?.setBounds(0, 0, ICON_SIZE, ICON_SIZE)
                        setCompoundDrawables(app.icon, null, null, null)
                    })
                }
            }
            1 -> {
                // The details flow starts at null, so an emission before the bridge publishes
                // leaves the text unchanged.
                val state = value as BridgeState? ?: return
                // An app named Alpha with sizes 1024,2048,512 gives the line "Alpha:
                // 1024,2048,512", and unknown sizes show as a dash.
                view.findViewById<TextView>(R.id.details).text = state.apps.joinToString(
                    "\n", postfix = "\n${state.icons.size} icons") { "${it.name}: ${it.sizes ?: "-"}" }
            }
        }
    }

    private companion object {
        const val ICON_SIZE = 48
    }
}
