package app.model

import android.graphics.drawable.Drawable

/** One row of the app list: label, package, storage size in bytes and icon. */
data class AppInfoModel(val name: String, val packageName: String, val appSize: Long, val icon: Drawable?)
