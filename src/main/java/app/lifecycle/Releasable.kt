package app.lifecycle

/**
 * Something held until [release] is called.
 */
interface Releasable {
    fun release(value: Long)
}
