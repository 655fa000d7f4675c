package com.norteren.doevstream.core.ui.tour

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide tour state: whether a tour window is open (the backdrop and the billboard hold
 * still meanwhile), which page may show its tour now, and, kept in preferences, whether the user
 * wants tours and which pages have shown theirs.
 */
object TourStore {
    private const val PREFS = "page_tours"
    private const val KEY_ANSWERED = "prompt_answered"
    private const val KEY_ENABLED = "enabled"
    private const val SEEN_PREFIX = "seen_"

    private val _windowOpen = MutableStateFlow(false)
    val windowOpen: StateFlow<Boolean> = _windowOpen.asStateFlow()

    private var holder: String? = null

    // Counts the answers to the prompt, so a page already shown asks again whether its tour is due.
    private val _answers = MutableStateFlow(0)
    val answers: StateFlow<Int> = _answers.asStateFlow()

    fun setWindowOpen(open: Boolean) {
        _windowOpen.value = open
    }

    /**
     * Takes the single tour slot for [page]. True when the slot was free or already held by this
     * page; false while another page's tour holds it.
     */
    @Synchronized
    fun claim(page: String): Boolean {
        val current = holder
        if (current != null && current != page) return false
        holder = page
        return true
    }

    /** Frees the slot if [page] holds it; a page that does not hold it changes nothing. */
    @Synchronized
    fun release(page: String) {
        if (holder == page) holder = null
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** True until the user has answered the "take a tour?" prompt. */
    fun promptPending(context: Context): Boolean = !prefs(context).getBoolean(KEY_ANSWERED, false)

    /** Records the answer to the prompt: tours on or off. */
    fun answerPrompt(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ANSWERED, true).putBoolean(KEY_ENABLED, enabled).apply()
        _answers.value++
    }

    /** A page's tour is due when the user asked for tours and the page has not shown it yet. */
    fun isDue(context: Context, page: String): Boolean {
        val p = prefs(context)
        return p.getBoolean(KEY_ENABLED, false) && !p.getBoolean(SEEN_PREFIX + page, false)
    }

    fun markSeen(context: Context, page: String) {
        prefs(context).edit().putBoolean(SEEN_PREFIX + page, true).apply()
    }
}
