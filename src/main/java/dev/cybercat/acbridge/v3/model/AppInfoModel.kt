package dev.cybercat.acbridge.v3.model

/** An installed app found by the storage scan; [sizes] holds "app,data,cache" bytes once known. */
class AppInfoModel(val id: String, val name: String) {
    var sizes: String? = null
        private set

    fun setStorageSizes(sizes: String) {
        this.sizes = sizes
    }
}
