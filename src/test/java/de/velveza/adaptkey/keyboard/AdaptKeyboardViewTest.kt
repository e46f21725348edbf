/*
 * Drives AdaptKeyboardView under Robolectric with synthetic MotionEvents and checks what reaches
 * its listeners. setUp lays out a four-row QWERTY page at 400 px wide. Every listener appends a
 * short string to events, except the glide end, which stores its trace and geometry in glideEnd,
 * so each test asserts the exact sequence of callbacks. Long press, backspace repeat and cursor
 * selection depend on time, which advances only when a test idles the main looper with idle.
 * Helpers look up a key's rectangle by label and build single- or multi-pointer events.
 */
package de.velveza.adaptkey.keyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import de.velveza.adaptkey.gesture.GestureAction
import de.velveza.adaptkey.glide.GlideKeyGeometry
import de.velveza.adaptkey.glide.GlideTrace
import de.velveza.adaptkey.touch.AmbiguityResult
import de.velveza.adaptkey.touch.OffsetModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdaptKeyboardViewTest {
    /**
     * JUnit builds a fresh instance for each test, so the view, events and listeners never carry
     * over from one test to the next.
     */
    private val view = AdaptKeyboardView(RuntimeEnvironment.getApplication())
    private val events = ArrayList<String>()
    private var glideEnd: Pair<GlideTrace, GlideKeyGeometry>? = null

    private fun chars(s: String) = s.map { Key(it.toString(), KeyCode.CHAR, it) }

    @Before
    fun setUp() {
        // The first, third and bottom rows each add up to 10 weight units: ten single keys, 1.5 +
        // 7 + 1.5, and 1.5 + 1 + 5 + 1 + 1.5. The second row has nine keys. Only e carries
        // alternatives, so q can exercise the plain long-press path.
        view.setRows(
            listOf(
                chars("qw") + Key("e", KeyCode.CHAR, 'e', alternatives = listOf("è", "é", "ê")) + chars("rtyuiop"),
                chars("asdfghjkl"),
                listOf(Key("⇧", KeyCode.SHIFT, weight = 1.5f)) + chars("zxcvbnm") + Key("⌫", KeyCode.DELETE, weight = 1.5f),
                listOf(Key("?123", KeyCode.SYMBOL, weight = 1.5f), Key(",", KeyCode.CHAR, ','), Key("space", KeyCode.SPACE, weight = 5f),
                    Key(".", KeyCode.CHAR, '.'), Key("⏎", KeyCode.ENTER, weight = 1.5f)),
            ),
            false,
        )
        // The width is fixed at 400 px but the height is left unspecified, so the view picks its
        // own height and layout must use measuredHeight.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 400, view.measuredHeight)
        // Each line records the label, the reported x and y, the ambiguity and the alternative's
        // label (or null), so one string covers both the coordinates and the touch model's
        // verdict.
        view.onKeyListener = AdaptKeyboardView.OnKeyListener { key, x, y, a: AmbiguityResult, _ ->
            events += "key ${key.label} $x $y ${a.ambiguity} ${a.alternative?.label}"
        }
        view.onLongPressListener = object : AdaptKeyboardView.OnLongPressListener {
            override fun onLongPress(key: Key) { events += "longPress ${key.label}" }
        }
        view.onLongPressPopupListener = object : AdaptKeyboardView.OnLongPressPopupListener {
            override fun onPopupSelected(key: Key, text: String) { events += "popup ${key.label} $text" }
        }
        view.onSwipeListener = object : AdaptKeyboardView.OnSwipeListener {
            override fun onSwipe(action: GestureAction) { events += "swipe $action" }
        }
        view.onBackspaceRepeatListener = object : AdaptKeyboardView.OnBackspaceRepeatListener {
            override fun onBackspaceRepeat() { events += "repeat" }
        }
        view.onBackspaceRepeatEndListener = object : AdaptKeyboardView.OnBackspaceRepeatEndListener {
            override fun onBackspaceRepeatEnd() { events += "repeatEnd" }
        }
        view.onCursorControlListener = object : AdaptKeyboardView.OnCursorControlListener {
            override fun onCursorControlStart(stage: CursorControlGesture.Stage) { events += "cursor $stage" }
            override fun onCursorControlMove(columns: Int, lines: Int) { events += "move $columns $lines" }
        }
        view.onGlideListener = object : AdaptKeyboardView.OnGlideListener {
            override fun onGlideUpdate(trace: GlideTrace, geometry: GlideKeyGeometry) { events += "glideUpdate" }
            override fun onGlideEnd(trace: GlideTrace, geometry: GlideKeyGeometry) { glideEnd = trace to geometry }
        }
    }

    /**
     * Returns the laid-out rectangle of the first key with this label, and throws if no key
     * matches.
     */
    private fun rect(label: String) = view.keyRects.first { it.first.label == label }.second

    /**
     * Moves the paused looper's clock forward by ms and runs every task that has become due;
     * idle(0) runs only tasks that are already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Sends [action] with the pointers (id, x, y); the action's pointer is the one at [index]. */
    private fun touch(action: Int, vararg pointers: Triple<Int, Float, Float>, index: Int = 0) {
        // Every pointer reports itself as a finger, with pressure 1 in its coords.
        val props = pointers.map { p -> MotionEvent.PointerProperties().apply { id = p.first; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = pointers.map { p -> MotionEvent.PointerCoords().apply { x = p.second; y = p.third; pressure = 1f } }
        val now = SystemClock.uptimeMillis()
        // The pointer index goes into the bits above ACTION_POINTER_INDEX_SHIFT (8).
        // ACTION_POINTER_UP (6) for index 1 therefore becomes 0x106, while ACTION_DOWN, MOVE and
        // UP use index 0 and stay unchanged.
        val masked = action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // The view handles the event synchronously, but anything it posts to the looper still
        // waits for idle.
        view.dispatchTouchEvent(
            MotionEvent.obtain(now, now, masked, pointers.size, props.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0)
        )
    }

    /**
     * One pointer goes down, makes a single move by (dx, dy) and lifts at the moved point, so dx =
     * dy = 0 is a plain tap.
     */
    private fun stroke(x: Float, y: Float, dx: Float, dy: Float) {
        touch(MotionEvent.ACTION_DOWN, Triple(0, x, y))
        touch(MotionEvent.ACTION_MOVE, Triple(0, x + dx, y + dy))
        touch(MotionEvent.ACTION_UP, Triple(0, x + dx, y + dy))
    }

    /**
     * Starts the stroke at the centre of the labelled key.
     */
    private fun stroke(label: String, dx: Float, dy: Float) = stroke(rect(label).centerX(), rect(label).centerY(), dx, dy)

    @Test
    fun tapOnHDeliversTheCharKeyWithItsPressPoint() {
        val h = rect("h")
        stroke("h", 0f, 0f)
        idle(0)
        // The reported press point is the key's centre, with NONE ambiguity and no alternative.
        assertEquals(listOf("key h ${h.centerX()} ${h.centerY()} NONE null"), events)
    }

    @Test
    fun overlappingTapsAreDeliveredInOrder() {
        val h = Triple(0, rect("h").centerX(), rect("h").centerY())
        val e = Triple(1, rect("e").centerX(), rect("e").centerY())
        touch(MotionEvent.ACTION_DOWN, h)
        touch(MotionEvent.ACTION_POINTER_DOWN, h, e, index = 1)
        // The second finger lifts first; the parked first press still comes first.
        touch(MotionEvent.ACTION_POINTER_UP, h, e, index = 1)
        touch(MotionEvent.ACTION_UP, h)
        idle(0)
        // Only the first two words of each line are compared, so this checks the keys and their
        // order, not the coordinates.
        assertEquals(listOf("key h", "key e"), events.map { it.split(" ").take(2).joinToString(" ") })
    }

    @Test
    fun longPressOpensThePopupAndSlideReleaseDeliversTheAlternative() {
        val e = rect("e")
        touch(MotionEvent.ACTION_DOWN, Triple(0, e.centerX(), e.centerY()))
        // After a 400 ms hold on e, the popup lists its three alternatives in their declared
        // order.
        idle(400)
        assertEquals(listOf("è", "é", "ê"), view.popupAlternatives)
        // x is the horizontal centre of the third popup cell: the row's left edge, plus the first
        // two cell widths, plus half the third. The move therefore selects index 2.
        val x = view.popupRowLeft + view.popupCellWidths.take(2).sum() + view.popupCellWidths[2] / 2f
        touch(MotionEvent.ACTION_MOVE, Triple(0, x, e.centerY()))
        assertEquals(2, view.popupSelectedIndex)
        touch(MotionEvent.ACTION_UP, Triple(0, x, e.centerY()))
        idle(0)
        // Releasing over the selected cell reports "ê" through the popup listener, and no key
        // event is added.
        assertEquals(listOf("popup e ê"), events)
    }

    @Test
    fun aKeyWithoutAlternativesGoesToTheLongPressListener() {
        val q = rect("q")
        touch(MotionEvent.ACTION_DOWN, Triple(0, q.centerX(), q.centerY()))
        // q has no alternatives, so the held press goes to onLongPress and the release adds no key
        // event.
        idle(400)
        touch(MotionEvent.ACTION_UP, Triple(0, q.centerX(), q.centerY()))
        idle(0)
        assertEquals(listOf("longPress q"), events)
    }

    @Test
    fun heldBackspaceRepeatsAndEnds() {
        val del = Triple(0, rect("⌫").centerX(), rect("⌫").centerY())
        touch(MotionEvent.ACTION_DOWN, del)
        // Holding for 560 ms yields four repeat callbacks. The release then adds a single
        // repeatEnd and no typed key.
        idle(560)
        touch(MotionEvent.ACTION_UP, del)
        idle(100)
        assertEquals(listOf("repeat", "repeat", "repeat", "repeat", "repeatEnd"), events)
    }

    @Test
    fun withoutStickyBackspaceTheRepeatEndsOffTheKey() {
        // With sticky backspace off, sliding off the key ends the repeat.
        view.backspaceStickyEnabled = false
        val del = rect("⌫")
        touch(MotionEvent.ACTION_DOWN, Triple(0, del.centerX(), del.centerY()))
        idle(460)
        // After two repeats the finger moves 30 px above the key's top edge; the following 200 ms
        // of idling adds no further repeat.
        touch(MotionEvent.ACTION_MOVE, Triple(0, del.centerX(), del.top - 30f))
        idle(200)
        touch(MotionEvent.ACTION_UP, Triple(0, del.centerX(), del.top - 30f))
        idle(0)
        assertEquals(listOf("repeat", "repeat", "repeatEnd"), events)
    }

    @Test
    fun horizontalSwipeOnSpaceSwitchesLanguage() {
        // An 80 px swipe to the left on space maps to LANGUAGE_NEXT, and one to the right maps to
        // LANGUAGE_PREV.
        stroke("space", -80f, 0f)
        stroke("space", 80f, 0f)
        idle(0)
        assertEquals(listOf("swipe LANGUAGE_NEXT", "swipe LANGUAGE_PREV"), events)
    }

    @Test
    fun swipesFromOtherKeysMapToTheirActions() {
        // Each stroke is a separate gesture: left on backspace, up on ?123, down on g, down from y
        // = 2 at the top edge above w, and left on g.
        stroke("⌫", -80f, 0f)
        stroke("?123", 0f, -60f)
        stroke("g", 0f, 80f)
        stroke(rect("w").centerX(), 2f, 0f, 80f)
        stroke("g", -100f, 0f)
        // The leftward surface swipe leaves a slide animator set on the view.
        assertNotNull(view.slideAnimator)
        view.surfaceSwipeEnabled = false
        // With surface swipes off, the same 100 px stroke to the left on g types g, reported at
        // its press point rather than at the point of release.
        stroke("g", -100f, 0f)
        idle(0)
        assertEquals(
            listOf("DELETE_WORD", "OPEN_SYMBOL_LAYER", "DISMISS_KEYBOARD", "OPEN_SETTINGS_ROW", "SWITCH_SURFACE_NEXT").map { "swipe $it" } +
                "key g ${rect("g").centerX()} ${rect("g").centerY()} NONE null",
            events,
        )
    }

    @Test
    fun touchModelShiftsKeysAndMarksAmbiguousTaps() {
        val a = rect("a")
        val s = rect("s")
        val v = rect("v")
        // a.right - 1 lies just inside a's right edge and is expected as a, with s as the
        // ambiguous alternative. v.bottom - 2 lies near v's lower edge and is expected as v, with
        // space as the alternative.
        stroke(a.right - 1f, a.centerY(), 0f, 0f)
        stroke(v.centerX(), v.bottom - 2f, 0f, 0f)
        // A user who hits far right of "a" gets "a" where "s" began.
        view.offsetModel = OffsetModel().apply { repeat(10) { record("c:a", 16.0, 0.0, 1.0) } }
        // Two pixels into s, the recorded offset for a turns the tap into a with no ambiguity.
        stroke(s.left + 2f, a.centerY(), 0f, 0f)
        idle(0)
        // The last two words of each line are the ambiguity and the alternative's label.
        assertEquals(
            listOf("LETTER_AMBIGUOUS s", "SPACE_AMBIGUOUS space", "NONE null"),
            events.map { it.split(" ").takeLast(2).joinToString(" ") },
        )
        // Word 1 of each line is the delivered key's label.
        assertEquals(listOf("a", "v", "a"), events.map { it.split(" ")[1] })
    }

    @Test
    fun longPressOnSpaceThenDragMovesTheCursorAndHoldingStillSelects() {
        val space = rect("space")
        touch(MotionEvent.ACTION_DOWN, Triple(0, space.centerX(), space.centerY()))
        // A 400 ms hold on space enters cursor control in the CURSOR stage.
        idle(400)
        // Moving left by two column widths plus one pixel reports -2 columns and 0 lines.
        touch(MotionEvent.ACTION_MOVE, Triple(0, space.centerX() - 2 * view.cursorColumnPx - 1f, space.centerY()))
        assertEquals(listOf("cursor CURSOR", "move -2 0"), events)
        // The stage switch hands the service's own listener its cursor state, so no test listener then.
        view.onCursorControlListener = null
        // Holding still for another 900 ms switches the stage to SELECTION.
        idle(900)
        assertEquals(CursorControlGesture.Stage.SELECTION, view.cursorControlStage)
        touch(MotionEvent.ACTION_UP, Triple(0, space.centerX() - 2 * view.cursorColumnPx - 1f, space.centerY()))
        // Lifting the finger ends cursor control.
        assertEquals(false, view.cursorControlActive)
    }

    @Test
    fun glideAcrossHelloReportsATraceFromHToO() {
        // Glide traces are reported only when this flag is set.
        view.glideTypingEnabled = true
        val centres = "helo".map { rect(it.toString()) }.map { it.centerX() to it.centerY() }
        touch(MotionEvent.ACTION_DOWN, Triple(0, centres[0].first, centres[0].second))
        // Each of the three legs (h→e, e→l, l→o) is split into six moves 16 ms apart, 18 moves in
        // all. Step 6 lands exactly on the next key's centre.
        for (i in 1 until centres.size) for (step in 1..6) {
            idle(16)
            val (x0, y0) = centres[i - 1]
            val (x1, y1) = centres[i]
            touch(MotionEvent.ACTION_MOVE, Triple(0, x0 + (x1 - x0) * step / 6, y0 + (y1 - y0) * step / 6))
        }
        touch(MotionEvent.ACTION_UP, Triple(0, centres.last().first, centres.last().second))
        idle(0)
        // Only onGlideEnd sets glideEnd. The trace's first and last points must map back to h and
        // o.
        val (trace, geometry) = glideEnd!!
        assertEquals('h', geometry.nearestKey(trace.points.first()))
        assertEquals('o', geometry.nearestKey(trace.points.last()))
        // Every other callback during the glide is an update; no key, swipe or long-press line
        // appears.
        assertTrue(events.isNotEmpty() && events.all { it == "glideUpdate" })
    }

    @Test
    fun drawnKeyShowsItsLabel() {
        // The bitmap matches the view's laid-out size.
        val bitmap = Bitmap.createBitmap(400, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        // The rendering is saved to target/keyboard-view.png for inspection; the assertions read
        // the in-memory bitmap.
        File("target/keyboard-view.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val h = rect("h")
        var dark = 0
        // Counts the pixels inside h's rectangle whose red channel is below 90; more than 15 such
        // pixels must be found.
        for (x in h.left.toInt() until h.right.toInt()) for (y in h.top.toInt() until h.bottom.toInt()) {
            if (Color.red(bitmap.getPixel(x, y)) < 90) dark++
        }
        assertTrue("dark label pixels: $dark", dark > 15)
        // On the key's centre line, three pixels above its bottom edge, the pixel must equal
        // KEY_COLOR exactly.
        assertEquals(AdaptKeyboardView.KEY_COLOR, bitmap.getPixel(h.centerX().toInt(), h.bottom.toInt() - 3))
    }
}
