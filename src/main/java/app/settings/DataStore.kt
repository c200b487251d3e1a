/*
 * Exposes one shared preferences DataStore on any Context, created lazily under a lock on the
 * SettingsHost class.
 */
package app.settings

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences

/**
 * Null until first access; then reused for every Context, whichever one asked.
 */
private var store: DataStore<Preferences>? = null

/**
 * The app's one preferences store, kept once made: DataStore refuses two on one file.
 */
val Context.dataStore: DataStore<Preferences>
    get() = synchronized(SettingsHost::class.java) {
        store ?: PreferenceDataStoreFactory.create {
            filesDir.resolve("datastore/settings.preferences_pb")
        }.also { store = it }
    }
