package com.norteren.doevstream.core.ui.welcome

import android.app.Application
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * First-run state of the welcome (language choice) screen. The flag lives in its own
 * SharedPreferences file so it is readable synchronously at start, before DataStore loads.
 */
object WelcomeStore {
    private const val FILE = "welcome"
    private const val KEY_COMPLETED = "completed"

    /**
     * When true, finishing the welcome does not apply the chosen language (the welcome is being
     * replayed, e.g. as a preview); only the completed flag is written.
     */
    @Volatile
    var sideEffectsDisabled: Boolean = false

    private val _pending = MutableStateFlow(false)

    /** True while the welcome still has to be shown in this run of the app. */
    val pending: StateFlow<Boolean> = _pending.asStateFlow()

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Reads the first-run flag once per process start. */
    fun onAppStart(app: Application) {
        _pending.value = !prefs(app).getBoolean(KEY_COMPLETED, false)
    }

    /** Whether the welcome must be shown (not completed on this device yet). */
    fun isPending(context: Context): Boolean = !prefs(context).getBoolean(KEY_COMPLETED, false)

    /** Marks the welcome as done, so later starts go straight to sign-in or the profiles. */
    fun complete(context: Context) {
        prefs(context).edit().putBoolean(KEY_COMPLETED, true).apply()
        _pending.value = false
    }
}
