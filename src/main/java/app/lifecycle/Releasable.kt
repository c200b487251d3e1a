/*
 * Single-method callback, writable as a lambda, taking a Long on release.
 */
package app.lifecycle

/**
 * Something held until [release] is called.
 */
fun interface Releasable {
    fun release(value: Long)
}
