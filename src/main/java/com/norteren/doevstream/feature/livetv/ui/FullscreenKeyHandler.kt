package com.norteren.doevstream.feature.livetv.ui

import android.view.KeyEvent as AndroidKeyEvent

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.type

import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LivePlayerHost
import com.norteren.doevstream.feature.livetv.youtube.YouTubeController

/**
 * Handler di `onKeyEvent` del player fullscreen.
 *
 *  • CHANNEL_UP / PAGE_UP / DPAD su → canale precedente via [zap]
 *  • CHANNEL_DOWN / PAGE_DOWN / DPAD giù → canale successivo via [zap]
 *  • back/escape: passthrough (esce dalla screen)
 *  • YouTube: OK/ENTER/PLAY_PAUSE fanno play/pause, gli altri tasti vengono consumati
 *  • barra invisible → key consumato + poke() + focus al guide
 *  • barra visible + focus su player surface → sx/dx al guide
 *  • barra visible + focus altrove → passthrough al sistema
 */
internal class FullscreenKeyHandler(
    private val isYouTube: Boolean,
    private val ytController: YouTubeController,
    private val vm: LivePlayerHost,
    private val zapList: List<LiveChannel>,
    private val activityCounter: MutableIntState,
    private val barVisible: MutableState<Boolean>,
    private val ytError: MutableState<String?>,
    private val ytPlaying: MutableState<Boolean>,
    private val focusGuideOnShow: MutableState<Boolean>,
    private val rootFocused: MutableState<Boolean>,
    private val guideBtnFR: FocusRequester,
) : (KeyEvent) -> Boolean {

    override fun invoke(ev: KeyEvent): Boolean {
        // Only KeyDown is handled. KeyUp and other types return false, so each press zaps or
        // toggles once.
        if (ev.type != KeyEventType.KeyDown) return false
        val native = ev.nativeKeyEvent.keyCode
        // Branch order matters. Zap keys and Back are tested before the YouTube branches, so
        // up/down always change channel and Back always passes through, even during YouTube
        // playback or errors.
        return when {
            // ── Canale precedente/successivo ──────────
            native == AndroidKeyEvent.KEYCODE_CHANNEL_UP
                || native == AndroidKeyEvent.KEYCODE_PAGE_UP -> {
                zap(vm, zapList, activityCounter, barVisible, -1); true
            }
            native == AndroidKeyEvent.KEYCODE_CHANNEL_DOWN
                || native == AndroidKeyEvent.KEYCODE_PAGE_DOWN -> {
                zap(vm, zapList, activityCounter, barVisible, +1); true
            }
            ev.key == Key.DirectionUp   -> { zap(vm, zapList, activityCounter, barVisible, -1); true }
            ev.key == Key.DirectionDown -> { zap(vm, zapList, activityCounter, barVisible, +1); true }
            // BACK / ESC: passthrough (esce dalla screen)
            ev.key == Key.Back || ev.key == Key.Escape -> false
            // Errore YouTube visibile: niente controlli, lascia passare la navigazione nativa.
            isYouTube && ytError.value != null -> false
            // YouTube: play/pause con OK/ENTER/PLAY_PAUSE, ogni altro tasto viene consumato.
            isYouTube -> {
                // Only these keys toggle playback. Any other key falls through to true and is
                // swallowed, so D-pad left/right never reach the system in YouTube mode.
                if (ev.key == Key.DirectionCenter || ev.key == Key.Enter || ev.key == Key.NumPadEnter
                    || native == AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (ytPlaying.value) ytController.pause() else ytController.play()
                    // The flag is flipped locally rather than read back from the controller.
                    ytPlaying.value = !ytPlaying.value
                }
                true
            }
            // Barra invisibile: qualunque altro tasto → mostra la barra e porta il focus al guide
            !barVisible.value -> {
                // The key that reveals the bar is consumed. It never also moves focus or clicks a
                // button.
                poke(vm, activityCounter, barVisible)
                focusGuideOnShow.value = true
                true
            }
            // Barra visibile + focus su player surface → sx/dx al guide
            rootFocused.value && (ev.key == Key.DirectionLeft || ev.key == Key.DirectionRight) -> {
                // Counts as activity for the bar's auto-hide counter.
                activityCounter.value = activityCounter.value + 1
                // requestFocus may throw if guideBtnFR is not attached. The failure is ignored and
                // the key is still consumed.
                runCatching { guideBtnFR.requestFocus() }
                true
            }
            // Altrimenti (focus nel guide/bar): resetta solo l'auto-hide e
            // lascia che il sistema navighi (frecce sx/dx, OK sui bottoni…).
            else -> {
                activityCounter.value = activityCounter.value + 1
                false
            }
        }
    }
}
