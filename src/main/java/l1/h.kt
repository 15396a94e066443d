package l1

object h {
    private const val CHUNK_SIZE = 8

    /** Splits [list] into chunks that are scanned in parallel. */
    @JvmStatic
    fun <T> b0(list: List<T>): List<List<T>> = list.chunked(CHUNK_SIZE)
}
