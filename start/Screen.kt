package com.norteren.doevstream.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives a running activity as a TV remote would, and reads back what its screen shows. */
object Screen {

    private val keys = mapOf(
        "UP" to KeyEvent.KEYCODE_DPAD_UP, "DOWN" to KeyEvent.KEYCODE_DPAD_DOWN,
        "LEFT" to KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT" to KeyEvent.KEYCODE_DPAD_RIGHT,
        "OK" to KeyEvent.KEYCODE_DPAD_CENTER, "BACK" to KeyEvent.KEYCODE_BACK, "ENTER" to KeyEvent.KEYCODE_ENTER,
    )

    /** Starts [activity] as on a TV: focused window, no touch mode (remote keys move the focus). */
    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T {
        wakeComposeDispatcher()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val started = Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true)
        closeLaunched = { started.pause().stop().destroy() }
        return started.get().also { settle(it) }
    }

    private var closeLaunched: () -> Unit = {}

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
     * Closes the launched activity and runs the UI work it left queued: Compose's main dispatcher
     * would otherwise wait for a run that the next test's fresh looper never makes.
     */
    fun close() {
        closeLaunched()
        closeLaunched = {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Presses a remote key (UP, DOWN, LEFT, RIGHT, OK, BACK, ENTER), or types [key] into the focused
     * field as the on-screen keyboard does; other text with no field focused is ignored.
     */
    fun press(activity: Activity, key: String) {
        val info = EditorInfo()
        val input = activity.window.decorView.findFocus()?.takeIf { it.onCheckIsTextEditor() }?.onCreateInputConnection(info)
        val code = keys[key]
        if (input != null && (code == null || code == KeyEvent.KEYCODE_ENTER)) {
            // On a field, ENTER is the keyboard's action key (Next, Done ...).
            if (code == null) input.commitText(key, 1) else input.performEditorAction(info.imeOptions and EditorInfo.IME_MASK_ACTION)
            return idle(10)
        }
        if (code == null) return
        for (event in listOf(KeyEvent(KeyEvent.ACTION_DOWN, code), KeyEvent(KeyEvent.ACTION_UP, code))) {
            val used = activity.dispatchKeyEvent(event)
            // A D-pad key nobody used moves the focus, as the window's view root does on a device.
            val direction = directions[code]
            if (!used && direction != null && event.action == KeyEvent.ACTION_DOWN) {
                val root = activity.window.decorView as ViewGroup
                val focused = root.findFocus()
                val next = focused?.focusSearch(direction)?.takeIf { it !== focused }
                if (next != null) {
                    // The new view learns where the focus came from, in its own coordinates.
                    val rect = Rect().also { focused.getFocusedRect(it) }
                    root.offsetDescendantRectToMyCoords(focused, rect)
                    root.offsetRectIntoDescendantCoords(next, rect)
                    next.requestFocus(direction, rect)
                }
            }
            idle(10)
        }
    }

    private val directions = mapOf(
        KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT,
    )

    /** Runs the main looper until the screen's text has stayed the same for a while (at most [maxMs]). */
    fun settle(activity: Activity, maxMs: Long = 20_000) {
        val until = System.currentTimeMillis() + maxMs
        var last = ""
        var same = 0
        while (same < 8 && System.currentTimeMillis() < until) {
            idle(100)
            Thread.sleep(30)
            val now = text(activity)
            if (now == last) same++ else { last = now; same = 0 }
        }
    }

    /** The text on screen, one node a line, indented by depth; the focused node is marked `>`. */
    fun text(activity: Activity): String = views(activity.window.decorView)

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

    /** Writes what the window shows as a PNG, rendered as the device's GPU would. */
    fun png(activity: Activity, file: File) {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        idle(10)
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
