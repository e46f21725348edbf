package de.velveza.adaptkey

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import de.velveza.adaptkey.keyboard.Key
import de.velveza.adaptkey.keyboard.KeyCode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The start (README): `mvn -B test -Dtest=StartRunner -Dtext="the hous is "` types the text on the
 * real keyboard service and prints the editor's text and the suggestion bar's words;
 * `-Dscreen=SettingsActivity` starts that screen and prints its visible texts. Both write a PNG of
 * the screen under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    @Test
    fun start() {
        val screen = System.getProperty("screen")
        if (!screen.isNullOrEmpty()) {
            val name = if (screen == "OnboardingActivity") "onboarding.$screen" else "settings.$screen"
            val type = Class.forName("de.velveza.adaptkey.$name").asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val decor = activity.window.decorView
            println("screen $screen:")
            visibleTexts(decor).forEach { println("  $it") }
            screenshot(decor, File("target/start-$screen.png"))
        } else {
            val ime = ImeHarness()
            ime.type(System.getProperty("text") ?: "the hous is ")
            ime.settle()
            println("editor: \"${ime.edit.text}\"")
            println("bar: ${ime.service.suggestionBar!!.words}")
            ime.layout()
            screenshot(ime.root, File("target/start-keyboard.png"))
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun screenshot(view: View, file: File) {
        runCatching {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file")
        }.onFailure { println("no screenshot: $it") }
    }
}

/**
 * The real [AdaptKeyService] as Android runs it, typing into an [EditText]: created, its input
 * view made and laid out 1080 px wide, the input started with the EditText's connection; keys
 * are tapped at their centres on the real keyboard view.
 */
class ImeHarness(inputType: Int = InputType.TYPE_CLASS_TEXT, text: String = "") {
    val service: AdaptKeyService = Robolectric.setupService(AdaptKeyService::class.java)
    val edit = EditText(RuntimeEnvironment.getApplication())
    var root: View = service.onCreateInputView()

    init {
        edit.inputType = inputType
        edit.setText(text)
        edit.setSelection(text.length)
        start()
    }

    /** Starts the input on the EditText and waits until the stores are loaded and the bar is computed. */
    fun start() {
        val info = EditorInfo()
        val connection = edit.onCreateInputConnection(info)
        @Suppress("DEPRECATION")
        service.onCreateInputMethodInterface().startInput(connection, info)
        root = service.keyboardView!!.parent as View
        service.onStartInputView(info, false)
        layout()
        settle()
        check(service.engines.isNotEmpty()) { "the dictionary stores did not load" }
    }

    fun layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        root.layout(0, 0, 1080, root.measuredHeight)
    }

    /** Lets the worker finish its jobs and the main thread run what they posted. */
    fun settle() = repeat(3) {
        service.worker.submit {}.get(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    val keys: List<Key> get() = service.keyboardView!!.keyRects.map { it.first }

    fun key(code: KeyCode): Key = keys.first { it.code == code }

    fun rect(key: Key) = service.keyboardView!!.keyRects.first { it.first === key }.second

    /** Presses and releases [key] at its centre, or at [fraction] of its width, then lets 100 ms pass. */
    fun tap(key: Key, fraction: Float = 0.5f) = rect(key).let { tap(it.left + it.width() * fraction, it.centerY()) }

    fun tap(x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            service.keyboardView!!.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Taps the keys for [text]: shift before capitals, the symbol pages for characters the letters lack. */
    fun type(text: String) {
        for (c in text) {
            when (c) {
                ' ' -> tap(key(KeyCode.SPACE))
                '\n' -> tap(key(KeyCode.ENTER))
                else -> typeOnPages(c)
            }
        }
    }

    private fun find(c: Char): Key? = keys.firstOrNull { it.code == KeyCode.CHAR && it.char == c || it.code == KeyCode.TEXT && it.label == c.toString() }

    private fun typeOnPages(c: Char) {
        val letter = find(c.lowercaseChar())
        if (letter != null) {
            if (c.isUpperCase()) tap(key(KeyCode.SHIFT))
            return tap(letter)
        }
        repeat(2) {
            tap(key(KeyCode.SYMBOL))
            find(c)?.let {
                tap(it)
                return tap(key(KeyCode.LETTERS))
            }
        }
        error("no key for '$c'")
    }
}
