/*
 * Orders app rows by label, ignoring case, for kind 3 only; any other kind throws on the first
 * comparison, not at construction.
 */
package compat

import app.model.AppInfoModel

/** 3: orders apps by label. */
class AppLabelComparator(private val kind: Int) : Comparator<AppInfoModel> {
    override fun compare(a: AppInfoModel, b: AppInfoModel) = when (kind) {
        3 -> a.name.compareTo(b.name, ignoreCase = true)
        else -> throw UnsupportedOperationException("AppLabelComparator($kind)")
    }
}
