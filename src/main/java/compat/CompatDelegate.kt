/*
 * Renders installed apps' icons into square ARGB bitmaps and collects each one's PNG bytes by
 * package name, but only for kind 21; any other kind returns an empty map. Each call rebuilds the
 * whole map from the package manager.
 */
package compat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.ByteArrayOutputStream

/** 21: draws the installed apps' icons. */
class CompatDelegate(private val kind: Int, private val context: Context) {
    /** Each installed app's icon drawn at [iconSize] px and compressed at [quality], by package name. */
    fun loadShellIconBytes(quality: Int, iconSize: Int): Map<String, ByteArray> {
        val icons = HashMap<String, ByteArray>()
        when (kind) {
            21 -> {
                val pm = context.packageManager
                for (info in pm.getInstalledApplications(0)) {
                    // Each app gets its own bitmap, so an iconSize of 48 gives a 48 by 48 image
                    // whatever the drawable's own size.
                    val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                    pm.getApplicationIcon(info).apply {
                        setBounds(0, 0, iconSize, iconSize)
                        draw(Canvas(bitmap))
                    }
                    val out = ByteArrayOutputStream()
                    // PNG is lossless, so quality is passed through but does not change the bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)
                    icons[info.packageName] = out.toByteArray()
                }
            }
        }
        return icons
    }
}
