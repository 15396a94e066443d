package c0

import androidx.lifecycle.viewmodel.CreationExtras

typealias b_2 = CreationExtras
typealias a_2 = CreationExtras.Empty

/** Mutable creation extras: [a] holds their values by key. */
class c_2 {
    @JvmField
    val a = LinkedHashMap<CreationExtras.Key<*>, Any?>()
}
