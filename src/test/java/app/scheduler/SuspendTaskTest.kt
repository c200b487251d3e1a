/*
 * Checks SuspendTask's three constructor forms, each invoked with the caller's coroutine scope: a
 * session block with a timeout, long values written to the preferences DataStore, and release
 * through a Releasable after a delay.
 */
package app.scheduler

import androidx.datastore.preferences.core.longPreferencesKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import app.lifecycle.Releasable
import app.settings.SettingsHost
import app.settings.dataStore

@RunWith(RobolectricTestRunner::class)
class SuspendTaskTest {
    @Test
    fun sessionBlockRunsAndStopsOnTimeout() = runBlocking {
        // A bare parent Job lets the final check count still-active children.
        val owner = Job()
        val session = Session(CoroutineScope(owner), Dispatchers.Default)
        var ran = false
        assertEquals(Unit, SuspendTask(session, { ran = true }, 1000L)(this))
        assertEquals(true, ran)
        assertThrows(TimeoutCancellationException::class.java) {
            // A 400 ms delay against a 50 ms limit must time out.
            runBlocking { SuspendTask(session, { delay(400) }, 50L)(this) }
        }
        // Neither run may leave a session child running.
        assertEquals(0, owner.children.count { it.isActive })
    }

    @Test
    fun storesLongs() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        SuspendTask("a", SettingsHost(context), 7L)(this)
        SuspendTask("b", SettingsHost(context), 9L)(this)
        // One snapshot read after both writes holds both keys.
        val stored = context.dataStore.data.first()
        assertEquals(listOf(7L, 9L), listOf("a", "b").map { stored[longPreferencesKey(it)] })
    }

    @Test
    fun releasesAfterDelay() = runBlocking {
        val released = mutableListOf<Long>()
        val releasable = Releasable { released += it }
        SuspendTask(10L, releasable)(this)
        assertEquals(null, withTimeoutOrNull(100L) { SuspendTask(60_000L, releasable)(this) })
        // The task cut off by the 100 ms timeout must still have released, so two zeros appear.
        assertEquals(listOf(0L, 0L), released)
    }
}
