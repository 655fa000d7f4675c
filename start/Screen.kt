package com.norteren.doevstream.start

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Choreographer
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.norteren.doevstream.tv.TvApp
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowVpnService

/**
 * Drives the app as a TV remote would, and reads back what its screen shows. The app's own
 * activities that it starts run on top of the one that started them (their results go back to it);
 * another app's screen that it starts (a system consent or setting) waits for ALLOW or BACK.
 */
object Screen {

    private val keys = mapOf(
        "UP" to KeyEvent.KEYCODE_DPAD_UP, "DOWN" to KeyEvent.KEYCODE_DPAD_DOWN,
        "LEFT" to KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT" to KeyEvent.KEYCODE_DPAD_RIGHT,
        "OK" to KeyEvent.KEYCODE_DPAD_CENTER, "BACK" to KeyEvent.KEYCODE_BACK, "ENTER" to KeyEvent.KEYCODE_ENTER,
        "DEL" to KeyEvent.KEYCODE_DEL, "MENU" to KeyEvent.KEYCODE_MENU,
    )

    /** The activities on screen, the topmost last, each with how its parent started it. */
    private val shown = ArrayList<Pair<ActivityController<out Activity>, IntentForResult?>>()

    /** Another app's screen that the top activity started and waits on. */
    private var system: IntentForResult? = null

    /** The activity on top, which takes the keys. */
    val top: Activity get() = shown.last().first.get()

    /**
     * Starts [activity] as on a TV: focused window, no touch mode (remote keys move the focus). With
     * [framesByClock], frames come only as the clock moves on, one a vsync as on a device, so an
     * endless animation can't keep the looper busy; that is for a run of its own, since the host
     * loses the vsync's clock listener between test classes.
     */
    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null, framesByClock: Boolean = false): T {
        wakeComposeDispatcher()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        if (framesByClock) ShadowChoreographer.setPaused(true)
        val started = Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true)
        shown.clear()
        shown += started to null
        return started.get().also { settle(it) }
    }

    /**
     * Robolectric drops the main looper's messages when a test ends. Compose's UI dispatcher may
     * then still wait for the run it posted, and would never run the next screen's work: post the
     * run (and its frame) again.
     */
    private fun wakeComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] ?: return
        val callback = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
        Choreographer.getInstance().postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /**
     * Closes the launched activities and runs the UI work they left queued: Compose's main dispatcher
     * would otherwise wait for a run that the next test's fresh looper never makes.
     */
    fun close() {
        shown.asReversed().forEach { (controller, _) -> end(controller) }
        shown.clear()
        system = null
        away = false
        // The preferences store (one per process) runs each edit in its caller's context: an edit an
        // app-wide collector began on the main thread must end before this test's main looper is
        // reset, or the store waits for it in every later test. An edit of ours after it ends when
        // it has; the second one catches edits that the first one's wait set off.
        val preferences = (RuntimeEnvironment.getApplication() as TvApp).appPreferences
        repeat(2) {
            val flushed = CoroutineScope(Dispatchers.IO).async { preferences.setAutoplayNext(preferences.autoplayNext.first()) }
            val until = System.currentTimeMillis() + 15_000
            while (!flushed.isCompleted && System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        }
    }

    /**
     * Presses a remote key (UP, DOWN, LEFT, RIGHT, OK, BACK, ENTER, DEL, MENU; LONGOK holds OK for a
     * second; WAIT lets five seconds pass) in the topmost window of [activity], or types [key] into the
     * focused field as the on-screen keyboard does (text fields that take no keyboard get it as key presses). ALLOW
     * accepts the system screen the app waits on; BACK leaves it. HOME leaves the app for the launcher, which then
     * takes the keys, and FRONT brings it back.
     */
    fun press(activity: Activity, key: String) {
        system?.let { waiting ->
            if (key == "ALLOW") allow(waiting) else if (key == "BACK") answer(waiting, Activity.RESULT_CANCELED)
            return
        }
        val root = windows(activity).last()
        val info = EditorInfo()
        val input = root.findFocus()?.takeIf { it.onCheckIsTextEditor() }?.onCreateInputConnection(info)
        val code = keys[key]
        when {
            key == "ALLOW" -> return
            key == "HOME" -> if (!away) home()
            key == "FRONT" -> if (away) front()
            key == "WAIT" -> repeat(50) { idle(100); Thread.sleep(30) }
            away -> return
            key == "LONGOK" -> hold(root, KeyEvent.KEYCODE_DPAD_CENTER)
            // On a field, ENTER is the keyboard's action key (Next, Done ...).
            input != null && code == KeyEvent.KEYCODE_ENTER -> input.performEditorAction(info.imeOptions and EditorInfo.IME_MASK_ACTION)
            input != null && code == null -> input.commitText(key, 1)
            code == null -> KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(key.toCharArray())?.forEach { send(root, it) }
            else -> {
                val now = SystemClock.uptimeMillis()
                send(root, KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
                send(root, KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
            }
        }
        idle(16)
    }

    private fun send(root: View, event: KeyEvent) {
        val used = root.dispatchKeyEvent(event)
        // A D-pad key nobody used moves the focus, as the window's view root does on a device.
        val direction = directions[event.keyCode]
        if (!used && direction != null && event.action == KeyEvent.ACTION_DOWN) {
            // With nothing focused yet, the window gives the focus to its default view.
            val focused = root.findFocus() ?: return root.restoreDefaultFocus().let { idle(16) }
            val next = focused.focusSearch(direction)?.takeIf { it !== focused }
            if (next != null && root is ViewGroup) {
                // The new view learns where the focus came from, in its own coordinates.
                val rect = Rect().also { focused.getFocusedRect(it) }
                root.offsetDescendantRectToMyCoords(focused, rect)
                root.offsetRectIntoDescendantCoords(next, rect)
                next.requestFocus(direction, rect)
            }
        }
        idle(16)
    }

    /**
     * Holds [code] down for a second, repeating as a held key does, then lets it go. The second passes
     * in real time too, for the app's timers that run off the UI thread.
     */
    private fun hold(root: View, code: Int) {
        val down = SystemClock.uptimeMillis()
        send(root, KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0))
        idle(ViewConfiguration.getKeyRepeatTimeout().toLong())
        Thread.sleep(ViewConfiguration.getKeyRepeatTimeout().toLong())
        var repeat = 0
        var longPress = false
        while (SystemClock.uptimeMillis() - down < 1000) {
            val now = SystemClock.uptimeMillis()
            val first = !longPress && now - down >= ViewConfiguration.getLongPressTimeout()
            longPress = longPress || first
            val flags = if (first) KeyEvent.FLAG_LONG_PRESS else 0
            send(root, KeyEvent(down, now, KeyEvent.ACTION_DOWN, code, ++repeat, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags))
            idle(ViewConfiguration.getKeyRepeatDelay().toLong())
            Thread.sleep(ViewConfiguration.getKeyRepeatDelay().toLong())
        }
        send(root, KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
    }

    /** The user has left the app for the launcher (HOME). */
    private var away = false

    /**
     * HOME: the user leaves the app for the launcher. The top activity goes into picture-in-picture
     * where the TV has it and the activity asks for it (auto-enter in its parameters, or entered on the
     * leave hint); else it stops.
     */
    private fun home() {
        val controller = shown.last().first
        val window = Shadow.extract<Any>(controller.get()) as? PipWindow
        controller.userLeaving().windowFocusChanged(false)
        away = true
        if (window == null || !(window.pinned || window.params?.isAutoEnterEnabled == true)) return run { controller.pause().stop() }
        window.pinned = true
        controller.pause().get().onPictureInPictureModeChanged(true, controller.get().resources.configuration)
    }

    /**
     * FRONT: the user brings the app back, its picture-in-picture window opened full screen or the app
     * chosen again; with [intent], the launcher hands it that intent on the way.
     */
    private fun front(intent: Intent? = null) {
        val controller = shown.last().first
        val window = Shadow.extract<Any>(controller.get()) as? PipWindow
        if (window?.pinned == true) {
            window.pinned = false
            controller.get().onPictureInPictureModeChanged(false, controller.get().resources.configuration)
        } else controller.restart()
        if (intent != null) controller.newIntent(intent)
        controller.resume().windowFocusChanged(true)
        away = false
    }

    /**
     * The launcher starts [intent] while the app runs, as choosing a Watch Next card does: the user has
     * left the app for the launcher, and the launcher activity (a single task) closes what runs above
     * it and takes the intent.
     */
    fun deliver(intent: Intent) {
        if (!away) home()
        while (shown.size > 1) end(shown.removeAt(shown.size - 1).first)
        system = null
        front(intent)
    }

    /** Ends an activity from whatever state it is in. */
    private fun end(controller: ActivityController<out Activity>) {
        val state = (controller.get() as ComponentActivity).lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        controller.destroy()
    }

    private val directions = mapOf(
        KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT,
    )

    /** The user accepts the system screen: the VPN consent, or "install unknown apps" for this app. */
    private fun allow(waiting: IntentForResult) {
        if (waiting.intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        }
        if (waiting.intent.component?.packageName == VPN_DIALOGS) ShadowVpnService.setPrepareResult(null)
        answer(waiting, Activity.RESULT_OK)
    }

    /** Back from another app's screen: its result, if the app asked for one, then the app resumes. */
    private fun answer(waiting: IntentForResult, result: Int) {
        system = null
        returnTo(waiting, result, null)
    }

    /** The top activity comes back to the front with the result of what [startedBy] started, if it asked for one. */
    private fun returnTo(startedBy: IntentForResult?, result: Int, data: Intent?) {
        val controller = shown.last().first.restart()
        if (startedBy != null && startedBy.requestCode >= 0) shadowOf(controller.get()).receiveResult(startedBy.intent, result, data)
        controller.resume().windowFocusChanged(true)
    }

    /** A device's VPN consent dialog, which `VpnService.prepare` names until the user accepts it. */
    val vpnConsent: Intent = Intent().setClassName(VPN_DIALOGS, "$VPN_DIALOGS.ConfirmDialog")
    private const val VPN_DIALOGS = "com.android.vpndialogs"

    /**
     * Runs the main looper until the screen's text has stayed the same for a while (at most [maxMs]),
     * then follows the activities the app started or finished.
     */
    fun settle(activity: Activity, maxMs: Long = 20_000) {
        val until = SystemClock.uptimeMillis() + maxMs
        var last = ""
        var same = 0
        // Half a second unchanged, a brisk user's pace: shorter than the app's one-second hover timers
        // (resting on the search button opens search).
        while (same < 5 && SystemClock.uptimeMillis() < until) {
            idle(100)
            val now = text(activity)
            if (now == last) same++ else { last = now; same = 0 }
        }
        if (activity === top && follow()) settle(top, maxMs)
    }

    /** Starts the app's own activity that the top one started, or closes the top one if it finished. */
    private fun follow(): Boolean {
        val (controller, startedBy) = shown.last()
        val current = controller.get()
        if (current.isFinishing && shown.size > 1) {
            end(controller)
            shown.removeAt(shown.size - 1)
            returnTo(startedBy, shadowOf(current).resultCode, shadowOf(current).resultIntent)
            return true
        }
        val next = shadowOf(current).nextStartedActivityForResult ?: return false
        val app = RuntimeEnvironment.getApplication()
        val own = next.intent.resolveActivityInfo(app.packageManager, 0)?.takeIf { it.packageName == app.packageName }
        controller.pause().stop()
        if (own == null) {
            system = next
            return false
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(own.name) as Class<Activity>
        val started = Robolectric.buildActivity(type, next.intent).setup()
        // A full-screen window is attached on its first frame, after setup.
        if (started.get().window.decorView.viewRootImpl != null) started.windowFocusChanged(true)
        shown += started to next
        return true
    }

    /** The text on screen: each window of [activity], the topmost last; the focused node is marked `>`. */
    fun text(activity: Activity): String = buildString {
        windows(activity).forEachIndexed { i, root -> if (i > 0) append("  ---- window\n"); append(views(root)) }
        system?.takeIf { activity === top }?.let { append("  ---- system screen: ${it.intent.action ?: it.intent.component?.className} (ALLOW, BACK)\n") }
        if (away && activity === top) append("  ---- ${if (activity.isInPictureInPictureMode) "picture-in-picture" else "in the background"} (HOME; FRONT brings it back)\n")
    }

    /** The windows of [activity] (its own, dialogs, pop-ups), in the order they opened. */
    private fun windows(activity: Activity): List<View> = listOf(activity.window.decorView) +
        WindowManagerGlobal.getInstance().windowViews.filter { it !== activity.window.decorView && it.isShown && owner(it) === activity }

    private fun owner(view: View): Activity? {
        var context = view.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    /** Compose screens through their semantics, Android views (the text fields) by their text. */
    private fun views(view: View): String = buildString {
        when {
            view is RootForTest -> append(text(listOf(view.semanticsOwner.unmergedRootSemanticsNode)))
            view is TextView && view.isShown -> {
                val text = view.transformationMethod?.getTransformation(view.text, view) ?: view.text
                val shown = if (view is EditText) "[${text.ifEmpty { view.hint ?: "" }}]" else text
                append(if (view.isFocused) "> " else "  ").append(shown).append('\n')
            }
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { append(views(view.getChildAt(it))) }
    }

    private fun text(nodes: List<SemanticsNode>): String = buildString {
        fun walk(node: SemanticsNode, depth: Int) {
            val c = node.config
            val words = (c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" }) +
                c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).filter { it.isNotBlank() }
            if (c.getOrNull(SemanticsProperties.Focused) == true) {
                // The focused control's own text, or else the text inside it, on one marked line.
                val inner = words.ifEmpty { text(node.children).lines().map { it.trim() }.filter { it.isNotEmpty() } }
                append("> ").append("  ".repeat(depth)).append(inner.joinToString(" | ")).append('\n')
                return
            }
            if (words.isNotEmpty()) append("  ").append("  ".repeat(depth)).append(words.joinToString(" | ")).append('\n')
            node.children.forEach { walk(it, depth + if (words.isEmpty()) 0 else 1) }
        }
        nodes.forEach { walk(it, 0) }
    }

    /** Writes what the screen shows as a PNG: the window rendered as the device's GPU would, its dialogs over it. */
    fun png(activity: Activity, file: File) {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        idle(16)
        val canvas = Canvas(bitmap)
        windows(activity).filter { it !== root }.forEach { window ->
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Moves the clock on by [ms], a frame at a time, running what falls due; each frame then measures
     * and places what changed in Compose, as a device's draw pass does (the host draws nothing).
     * Before each frame the work off the main thread ends, so the clock moves by [ms] alone, however
     * long the machine takes.
     */
    private fun idle(ms: Long) {
        repeat(((ms + 15) / 16).toInt()) {
            quiet()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            WindowManagerGlobal.getInstance().windowViews.forEach(::layOut)
        }
    }

    /**
     * Runs the main looper at the current time until nothing works off the main thread (at most 10 s
     * real time; then it says which threads still run).
     */
    private fun quiet() {
        val until = System.currentTimeMillis() + 10_000
        var calm = 0
        while (calm < 3) {
            shadowOf(Looper.getMainLooper()).idle()
            val working = working()
            if (working.isEmpty()) calm++ else calm = 0
            if (working.isNotEmpty() && System.currentTimeMillis() > until) return System.err.println("still working: $working")
            if (working.isNotEmpty()) Thread.sleep(2)
        }
    }

    /**
     * The work off the main thread: coroutines queued or running on Dispatchers.Default and IO, OkHttp
     * calls whose answer is still to come, and any other running thread but those that wait for a peer
     * to speak (the stand-in's sockets, HTTP/2 and websocket readers, the JVM's and surefire's own).
     */
    private fun working(): List<String> {
        if (busyPool.containsMatchIn(pool.toString())) return listOf(pool.toString())
        return Thread.getAllStackTraces().filter { (thread, stack) ->
            val frames = stack.joinToString { it.className + "." + it.methodName }
            thread !== Thread.currentThread() && stack.isNotEmpty() && !listening.containsMatchIn(frames) &&
                (thread.state == Thread.State.RUNNABLE || "RealCall" in frames)
        }.map { it.key.name }
    }

    private val pool: Any by lazy {
        Class.forName("kotlinx.coroutines.scheduling.SchedulerCoroutineDispatcher").getDeclaredField("coroutineScheduler").apply { isAccessible = true }.get(Dispatchers.Default)
    }
    private val busyPool = Regex("CPU = [1-9]|blocking = [1-9]|queues = \\[[^\\]]|queue size = [1-9]|blocking tasks = [1-9]")
    private val listening = Regex("mockwebserver|accept|Http2Reader|loopReader|surefire|waitForReferencePendingList")

    private fun layOut(view: View) {
        if (view is ViewRootForTest && view.hasPendingMeasureOrLayout) view.measureAndLayoutForTest()
        if (view is ViewGroup) (0 until view.childCount).forEach { layOut(view.getChildAt(it)) }
    }
}
