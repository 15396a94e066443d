package R

import java.util.UUID

object k_2 {
    /** The stable id of a package name. */
    @JvmStatic
    fun i(packageName: String) = UUID.nameUUIDFromBytes(packageName.toByteArray()).toString()
}
