package app.scheduler

import android.util.Log

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

import app.settings.SettingsHost
import app.settings.dataStore

import app.lifecycle.Releasable

/**
 * A suspend task run in a [CoroutineScope]. Which task runs is fixed by the constructor:
 * a session block with a timeout, a stored preference value, or a delayed release.
 */
class SuspendTask : suspend (CoroutineScope) -> Any? {
    /**
     * Set only by the constructors: 0 runs a session block, 1 stores a preference, 2 delays a
     * release.
     */
    private val kind: Int
    private val subject: Any?
    private val dependency: Any?
    private val timeoutMs: Long

    constructor(session: Session, block: suspend () -> Unit, timeoutMs: Long) {
        this.kind = 0
        this.subject = session
        this.dependency = block
        this.timeoutMs = timeoutMs
    }

    constructor(keyName: String, host: SettingsHost, value: Long) {
        this.kind = 1
        this.subject = keyName
        this.dependency = host
        this.timeoutMs = value
    }

    constructor(timeoutMs: Long, releasable: Releasable) {
        this.kind = 2
        this.subject = null
        this.dependency = releasable
        this.timeoutMs = timeoutMs
    }

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                // Run the block in the session's scope and wait for it no longer than the timeout.
                val session = subject as Session
                @Suppress("UNCHECKED_CAST")
                val block = dependency as suspend () -> Unit
                val job = session.scope.async(session.dispatcher) { block() }
                // On timeout this throws TimeoutCancellationException and the block is cancelled.
                return try { withTimeout(timeoutMs) { job.await() } } finally { job.cancel() }
            }

            1 -> {
                // Store the value under the given name in the preferences data store.
                val keyName = subject as String
                val key = longPreferencesKey(keyName)
                val context = (dependency as SettingsHost).context
                // Here timeoutMs is the value stored, not a time limit; edit returns the updated
                // preferences.
                return context.dataStore.edit { it[key] = timeoutMs }
            }

            else -> {
                Log.d("CXCP", "Finalizing $scope in $timeoutMs ms")
                // Release even when the caller is cancelled during this delay.
                try { delay(timeoutMs) } finally { (dependency as Releasable).release(0L) }
                return Unit
            }
        }
    }
}
