package app.settings

import android.content.Context

/**
 * Holds the app's [Context].
 */
class SettingsHost(val context: Context)
