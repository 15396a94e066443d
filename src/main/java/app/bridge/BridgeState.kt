package app.bridge

import android.content.ContextWrapper
import dev.cybercat.acbridge.v3.model.AppInfoModel

/** What the bridge has loaded: the scanned apps and their icons, and whether each part is done. */
class BridgeState(val context: ContextWrapper) {
    var apps = ArrayList<AppInfoModel>()
    var started = false
    var icons: Map<String, ByteArray> = emptyMap()
    var ready = false
    val quality = 100
    val iconSize = 48
}
