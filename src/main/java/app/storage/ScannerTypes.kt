package app.storage

/** The executor and the callback that AppStorageScanner's third constructor takes. */
typealias j_2 = java.util.concurrent.Executor
typealias d = () -> Unit
