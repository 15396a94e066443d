package E1

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

fun b0_2(parent: Job?) = SupervisorJob(parent)

object t_2 {
    /** launch; [defaults] 2 leaves the start mode at its default. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun j(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit, defaults: Int) =
        scope.launch(context, block = block)
}
