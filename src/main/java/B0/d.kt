package B0

import android.os.Bundle

object d {
    @JvmStatic
    fun e() = Bundle()
}
