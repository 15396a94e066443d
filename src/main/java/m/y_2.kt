package m

import kotlin.coroutines.CoroutineContext

object y_2 {
    @JvmStatic
    fun r(a: CoroutineContext, b: CoroutineContext) = a + b
}
