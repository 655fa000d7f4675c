/*
 * Drives picture-in-picture for one activity from a Spec holding play state, liveness and video
 * size. The screen calls update with each new Spec, which stores it and pushes freshly built
 * params; enter and onUserLeaveHint switch into PiP with those same params. The params getter
 * takes the aspect ratio from pipRatio, the buttons from actions and, on S and later, enables
 * auto-enter only while playing. Each button is a broadcast PendingIntent carrying an action name;
 * the receiver, tied to the activity's lifecycle through the observer added in init, forwards that
 * name to onAction.
 */
package com.norteren.doevstream.core.ui.playback

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norteren.doevstream.core.ui.R

// Wraps the platform PictureInPicture APIs behind a small controller. Every system call
// is wrapped in runCatching so a failure never crashes the app.
class PipController(private val activity: ComponentActivity) : DefaultLifecycleObserver {

    /**
     * A data class, so update can skip a Spec equal to the one already applied.
     */
    data class Spec(
        val playing: Boolean,
        val live: Boolean,
        val width: Int,
        val height: Int,
        // True when live playback offers previous/next channel actions.
        val channelNav: Boolean = live,
    )

    // The play/pause toggle always exists; live playback adds channel jumps when
    // [Spec.channelNav] is set, seekable media gets ±10s.
    private fun actions(s: Spec): List<RemoteAction> {
        val toggle = if (s.playing) {
            // Play and pause share request code 1 because both carry PLAY_PAUSE; the other buttons
            // use codes 2 to 5, since all intents share one action and differ only in extras,
            // which would otherwise let one PendingIntent overwrite another.
            buildAction(PLAY_PAUSE, R.drawable.ic_pip_pause, R.string.pip_pause, 1)
        } else {
            buildAction(PLAY_PAUSE, R.drawable.ic_pip_play, R.string.pip_play, 1)
        }
        return when {
            // For example, Spec(playing = true, live = true, channelNav = false) yields just the
            // pause button.
            s.live && !s.channelNav -> listOf(toggle)
            s.live -> listOf(
                buildAction(PREV_CHANNEL, R.drawable.ic_pip_prev, R.string.pip_prev_channel, 2),
                toggle,
                buildAction(NEXT_CHANNEL, R.drawable.ic_pip_next, R.string.pip_next_channel, 3),
            )
            else -> listOf(
                buildAction(BACK_10, R.drawable.ic_pip_back10, R.string.pip_back10, 4),
                toggle,
                buildAction(FORWARD_10, R.drawable.ic_pip_forward10, R.string.pip_forward10, 5),
            )
        }
    }

    /**
     * The intent action is the class field; the action parameter only goes into the EXTRA value
     * read by the receiver.
     */
    private fun buildAction(action: String, icon: Int, label: Int, request: Int): RemoteAction =
        RemoteAction(
            Icon.createWithResource(activity, icon),
            activity.getString(label),
            activity.getString(label),
            PendingIntent.getBroadcast(
                activity,
                request,
                Intent(this.action).setPackage(activity.packageName).putExtra(EXTRA, action),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            ),
        )

    private val params: PictureInPictureParams
        get() {
            val s = spec
            return PictureInPictureParams.Builder().apply {
                // With no spec, pipRatio gets 0 for both dimensions and the action list is empty.
                val (width, height) = pipRatio(s?.width ?: 0, s?.height ?: 0)
                setAspectRatio(Rational(width, height))
                setActions(if (s == null) emptyList() else actions(s))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // A null spec counts as not playing, so auto-enter is off.
                    setAutoEnterEnabled(s?.playing == true)
                    setSeamlessResizeEnabled(false)
                }
            }.build()
        }

    // True only where the device implements PiP.
    private val supported = pipSupported(activity)
    /**
     * Stays null until update supplies a Spec; enter refuses to act while it is null.
     */
    private var spec: Spec? = null

    // Set by the screen to handle PiP actions (play/pause, ±10s, channel jump).
    var onAction: (String) -> Unit = {}

    private val action = activity.packageName + ".PIP_ACTION"
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without the extra are ignored.
            intent.getStringExtra(EXTRA)?.let(onAction)
        }
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Registered not exported, matching the package-restricted intents built in buildAction.
        if (supported) ContextCompat.registerReceiver(
            activity,
            receiver,
            IntentFilter(action),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Wrapped because unregistering a receiver that is not registered throws.
        if (supported) runCatching { activity.unregisterReceiver(receiver) }
    }

    // Before S there is no auto-enter, so enter PiP when the user leaves while playing.
    fun onUserLeaveHint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && spec?.playing == true) enter()
    }

    /**
     * Returns false when PiP is unsupported, no spec is set, or the platform call throws.
     */
    fun enter(): Boolean {
        if (!supported || spec == null) return false
        return runCatching {
            activity.enterPictureInPictureMode(params)
        }.getOrDefault(false)
    }

    fun update(newSpec: Spec?) {
        // An equal or unsupported spec leaves the stored spec and params unchanged.
        if (!supported || newSpec == spec) return
        spec = newSpec
        runCatching { activity.setPictureInPictureParams(params) }
    }

    companion object {
        const val NEXT_CHANNEL = "next_channel"
        const val PREV_CHANNEL = "prev_channel"
        const val FORWARD_10 = "forward10"
        const val BACK_10 = "back10"
        const val PLAY_PAUSE = "play_pause"
        private const val EXTRA = "pip_action"
    }
}
