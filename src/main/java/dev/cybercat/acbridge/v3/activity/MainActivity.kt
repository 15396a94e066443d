/*
 * Builds the start screen by inflating the layout and adding the usage fragment only on a fresh
 * start. It then launches the frame-growth animation in the lifecycle scope, so the animation
 * stops when the activity is destroyed.
 */
package dev.cybercat.acbridge.v3.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ui.animation.growHeight
import dev.cybercat.acbridge.v3.R
import kotlinx.coroutines.launch
import usage.ui.AppUsageFragment

/** The start screen: the usage screen in a frame that grows, then the app's name and logo. */
class MainActivity : AppCompatActivity() {
    var initialized = false
    lateinit var contentFrame: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        contentFrame = findViewById(R.id.contentFrame)
        initialized = true
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.contentFrame, AppUsageFragment()).commit()
        }
        lifecycleScope.launch { growHeight(1..50) }
    }
}
