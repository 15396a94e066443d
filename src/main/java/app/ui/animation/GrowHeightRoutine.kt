/*
 * After a 3-second delay, reveals the name and then the logo one second apart in a separate
 * coroutine when initialized is true. Meanwhile, contentFrame grows 4 px every 10 ms.
 */
package app.ui.animation

import androidx.lifecycle.lifecycleScope
import dev.cybercat.acbridge.v3.R
import dev.cybercat.acbridge.v3.activity.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.view.View
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView

suspend fun MainActivity.growHeight(targetSteps: Iterable<Int>) {
    delay(3000)
    if(initialized){
        lifecycleScope.launch {
            delay(1000)
            findViewById<TextView>(R.id.tvAppName).visibility = View.VISIBLE
            delay(1000)
            findViewById<ShapeableImageView>(R.id.ivAppLogo).visibility = View.VISIBLE
        }
    }

    for (target in targetSteps) {
        delay(10)
        // Each element adds 4 px, whatever its value. For example, 50 elements grow the frame by
        // 200 px.
        contentFrame.layoutParams = contentFrame.layoutParams.apply {
            height += 4
        }
    }
}
