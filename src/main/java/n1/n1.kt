package n1

typealias i_2 = kotlin.coroutines.CoroutineContext
typealias j_2 = kotlin.coroutines.EmptyCoroutineContext
