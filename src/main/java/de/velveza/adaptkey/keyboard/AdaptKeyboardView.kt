/*
 * Turns rows of weighted keys into rectangles, hit-tests each touch against those rectangles
 * shifted sideways by a learned offset model, and follows one press at a time from down through
 * move to up. The press lives in shared fields (pressedKey, downX/downY, pressAmbiguity,
 * pressRecordWeight), which startPress sets and clearPress resets. A second finger may park the
 * first press, and deliverParked hands it off before anything else is delivered. Long press,
 * backspace repeat and cursor-control stillness are timed by runnables on longPressHandler, which
 * also posts listener callbacks so they run after the touch event returns. onDraw paints keys,
 * touch zones, the glide trail, the popup and the crosshair from the same state.
 */
package de.velveza.adaptkey.keyboard

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import de.velveza.adaptkey.AdaptKeyUiTask
import de.velveza.adaptkey.R
import de.velveza.adaptkey.classifySwipe
import de.velveza.adaptkey.diagnostics.DiagnosticLog
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.gesture.GestureAction
import de.velveza.adaptkey.gesture.OverlapRescuePolicy
import de.velveza.adaptkey.gesture.SwipeDirection
import de.velveza.adaptkey.gesture.TouchSequenceTracker
import de.velveza.adaptkey.glide.GlideGestureController
import de.velveza.adaptkey.glide.GlideKeyGeometry
import de.velveza.adaptkey.glide.GlidePoint
import de.velveza.adaptkey.glide.GlideTrace
import de.velveza.adaptkey.isSwipeUpArmed
import de.velveza.adaptkey.settings.AdaptSettings
import de.velveza.adaptkey.touch.AmbiguityBands
import de.velveza.adaptkey.touch.AmbiguityResult
import de.velveza.adaptkey.touch.KeyBox
import de.velveza.adaptkey.touch.OffsetModel
import de.velveza.adaptkey.touch.TapAmbiguity

import kotlin.math.abs
import kotlin.math.max

/**
 * The keyboard: draws the rows of [Key]s and turns touches into keys, popups and gestures, which it
 * reports through its listeners.
 */
class AdaptKeyboardView(context: Context) : View(context) {

    /**
     * Receives a released key with its press point, the ambiguity verdict and the record weight.
     */
    public fun interface OnKeyListener {
        /**
         * As a fun interface, a lambda taking these five arguments implements it.
         */
        public fun onKey(key: Key, pressX: Float, pressY: Float, ambiguity: AmbiguityResult, recordWeight: Double)
    }

    /**
     * Receives a long-pressed key that has no alternatives to offer.
     */
    public interface OnLongPressListener {
        public fun onLongPress(key: Key)
    }

    /**
     * Receives the alternative chosen from a long-press popup.
     */
    public interface OnLongPressPopupListener {
        /**
         * Posted from release with the popup's key and the alternative under the finger, only when
         * the finger lifts over a cell.
         */
        public fun onPopupSelected(key: Key, text: String)
    }

    /**
     * Receives the action of a recognised swipe.
     */
    public interface OnSwipeListener {
        /**
         * Posted from release when swipeAction returns anything but NONE; for a surface switch the
         * page slide has already started by then.
         */
        public fun onSwipe(action: GestureAction)
    }

    /**
     * Called once per repeat while backspace is held.
     */
    interface OnBackspaceRepeatListener {
        /**
         * First called after backspaceRepeatInitialDelayMs, then every
         * BACKSPACE_REPEAT_INTERVAL_MS, until the press ends or, without sticky backspace, the
         * finger leaves the key.
         */
        fun onBackspaceRepeat()
    }

    /**
     * Called when a held backspace is released.
     */
    interface OnBackspaceRepeatEndListener {
        /**
         * Called on release, cancel and stranded-press recovery while repeating, or when a
         * non-sticky repeat stops at the key edge; that last path clears backspaceRepeating, so
         * release does not call it again.
         */
        fun onBackspaceRepeatEnd()
    }

    /**
     * Follows the cursor-control gesture; every callback does nothing unless overridden.
     */
    public interface OnCursorControlListener {
        public fun onCursorControlStart(stage: CursorControlGesture.Stage) {}

        /**
         * Whole steps of cursorColumnPx and cursorLinePx from the press point, reported only when
         * either count changes. Example: with 28 px columns, a dx of 60 px gives 2 columns and a
         * dx of -20 px gives 0, because toInt truncates toward zero.
         */
        public fun onCursorControlMove(columns: Int, lines: Int) {}

        /**
         * Called by endCursorControl only when cursor control was active at that moment.
         */
        public fun onCursorControlEnd() {}
    }

    /**
     * Follows a glide stroke; every callback does nothing unless overridden.
     */
    public interface OnGlideListener {
        /**
         * First called when the glide controller claims the stroke, then on each UPDATE decision
         * while the finger moves.
         */
        public fun onGlideUpdate(trace: GlideTrace, geometry: GlideKeyGeometry) {}

        /**
         * Posted on release after one last move at the release point, with the trace captured
         * before clearPress ends the controller.
         */
        public fun onGlideEnd(trace: GlideTrace, geometry: GlideKeyGeometry) {}
    }

    /**
     * Keeps a pointer's key, down position, down time and ambiguity data together.
     */
    public class ParkedPress(
        public val pointerId: Int,
        public val key: Key,
        public val downX: Float,
        public val downY: Float,
        public val ambiguity: AmbiguityResult,
        public val recordWeight: Double,
        public val downAtMs: Long,
    )

    /**
     * One glide-trail point: coordinates plus the time it was recorded at.
     */
    public class GlideTrailPoint(
        public val x: Float,
        public val y: Float,
        public val atMs: Long,
    )

    /**
     * Every listener is optional; each call site uses a safe call, so a null listener drops its
     * event.
     */
    var onKeyListener: OnKeyListener? = null
    var onLongPressListener: OnLongPressListener? = null
    var onLongPressPopupListener: OnLongPressPopupListener? = null
    var onSwipeListener: OnSwipeListener? = null
    var onBackspaceRepeatListener: OnBackspaceRepeatListener? = null
    var onBackspaceRepeatEndListener: OnBackspaceRepeatEndListener? = null
    var onCursorControlListener: OnCursorControlListener? = null
    var onGlideListener: OnGlideListener? = null

    /** Key-press haptics (`keyHapticsEnabled`) and the caps-lock haptic (`capsLockHapticsEnabled`). */
    var hapticsEnabled = false
    var capsLockHapticsEnabled = true

    /** Each drawn key with its rectangle, and the gap between keys and rows. */
    var keyRects: List<Pair<Key, RectF>> = emptyList()
    /**
     * Used on both sides of each key (half per side) and after each row, so neighbouring keys and
     * rows sit one gap apart; also the top margin.
     */
    val gapPx: Float = context.dp(4).toFloat()
    /**
     * Centre alignment makes drawText's x the key's centre; labels longer than two characters
     * switch to smallTextPaint.
     */
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = context.dp(22).toFloat()
    }

    /** A key drawn briefly as pressed, and a key whose pressed look is held back. */
    var flashKey: Key? = null
    /**
     * Set to the start key once a glide is claimed, so that key does not look held down during the
     * stroke.
     */
    var paintSuppressedKey: Key? = null

    // The current press: its key and rectangle, where and when it went down.
    var pressedKey: Key? = null
    var pressedKeyRect: RectF? = null
    /**
     * Swipe distances, the popup's touch slop and cursor-control steps are all measured from this
     * point.
     */
    var downX = 0f
    var downY = 0f
    var pressDownAtMs = 0L
    /**
     * Once true, release types nothing for this press, and a second finger cannot park it.
     */
    var longPressFired = false
    /**
     * Set when a new first finger, or a move without the pressed pointer, shows that the previous
     * touch-up never came; recoverStrandedPressIfAny clears it again.
     */
    var touchUpLossDetected = false
    /**
     * At most one press is parked: overlapRefusal declines a second with ALREADY_PARKED.
     */
    var parkedPress: ParkedPress? = null
    /**
     * Main-thread handler for all press timers and posted callbacks; removeCallbacks only works
     * because the same runnable instances are kept in fields.
     */
    val longPressHandler = Handler(Looper.getMainLooper())

    // The long-press popup row.
    val POPUP_NO_CELL_SELECTED = -1
    val popupCellMinWidthPx: Float = context.dp(40).toFloat()
    val popupCellPaddingPx: Float = context.dp(8).toFloat()
    val popupCellHeightPx: Float = context.dp(52).toFloat()
    val popupSingleNudgePx: Float = context.dp(12).toFloat()
    var popupKey: Key? = null
    var popupAlternatives: List<String> = emptyList()
    /**
     * Index-parallel to popupAlternatives: drawPopup reads a width for every alternative, so this
     * list needs at least as many entries.
     */
    var popupCellWidths: List<Float> = emptyList()
    var popupRowLeft = 0f
    var popupRowTop = 0f
    var popupSelectedIndex = POPUP_NO_CELL_SELECTED

    // Cursor control on the space bar.
    var cursorControlActive = false
    var cursorControlStage = CursorControlGesture.Stage.CURSOR
    var cursorControlArmingTouchActive = false
    var cursorControlCrosshairX = 0f
    var cursorControlCrosshairY = 0f
    /**
     * Posted 800 ms after each crosshair step and removed by endCursorControl and by every further
     * step.
     */
    val cursorControlStillnessRunnable: Runnable = AdaptKeyboardViewAction(this, 2)

    // The page slide and the space label fade after a language change.
    var slideAnimator: ValueAnimator? = null
    var slideProgress = 0f
    /**
     * Snapshot of keyRects taken when the slide starts, so the old page can still be drawn after
     * setRows replaces the rows.
     */
    var slideOutKeyRects: List<Pair<Key, RectF>> = emptyList()
    var spaceLabelAnimator: ValueAnimator? = null
    var spaceLabelFadeFrom: String? = null
    /**
     * 1 means no fade in progress; the old label is drawn with alpha 1 minus this value and the
     * new one with this value.
     */
    var spaceLabelFadeProgress = 1f

    // SoundPool sample ids of the click and accept sounds, and whether each has loaded.
    var clickSoundId = 0
    var acceptSoundId = 0
    var clickSoundLoaded = false
    var acceptSoundLoaded = false

    // Settings the view follows (AdaptSettings through applySettings); the defaults are SettingsStore's.
    var longpressDelayMs = 320L
    var cursorControlEnabled = true
    var surfaceSwipeEnabled = true
    var swipeDownDismissEnabled = true
    var glideTypingEnabled = false
    /**
     * Percent applied to swipeMinPx for swipes starting on space (space) or any other key (field);
     * see swipeAction.
     */
    var spaceSwipeScalePct = 100
    var fieldSwipeScalePct = 100
    var backspaceRepeatInitialDelayMs = 400L
    var backspaceStickyEnabled = true
    /**
     * Percent of rowHeightPx added as an extra gap; 7 percent of a 50 dp row is 3.5 dp.
     */
    var spaceBelowNumberRowPct = 7
    var spaceAboveSpaceRowPct = 7
    var keySoundEnabled = false
        set(value) {
            // Switching on loads the sounds; loadSounds returns early when a pool exists, so
            // toggling does not build a second pool.
            field = value
            if (value) loadSounds()
        }

    /** The learned touch offsets the key choice follows; null means no shift. */
    var offsetModel: OffsetModel? = null

    /** Draws each key's learned hit area (the key's rectangle moved by its learned shift) over the keys. */
    var touchZonesShown = false

    /** Shift state: letters are drawn in capitals while [shifted] or [capsLocked]. */
    var shifted = false
    var capsLocked = false

    /** The space bar's label (the active language); a change fades from the old label. */
    var spaceLabel: String? = null
        set(value) {
            val old = field
            field = value
            // No fade for the first label (old is null) or for an unchanged one; otherwise the old
            // text fades out as the new one fades in.
            if (old != null && old != value) {
                spaceLabelAnimator?.cancel()
                spaceLabelFadeFrom = old
                spaceLabelFadeProgress = 0f
                val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = LABEL_FADE_MS
                    addUpdateListener(KeyboardAnimationUpdateListener(this@AdaptKeyboardView, 1))
                    addListener(KeyboardAnimationEndListener(this@AdaptKeyboardView, 1))
                }
                // Set before start, so an animation that ends at once clears it again.
                spaceLabelAnimator = animator
                animator.start()
            }
            invalidate()
        }

    /** Letter key centres of the current rows, for glide typing. */
    private var glideGeometry: GlideKeyGeometry? = null
    /**
     * Each point keeps its time, so handleMove can drop points older than GLIDE_TRAIL_MS and the
     * trail shows only the last half second.
     */
    private val glideTrail = ArrayList<GlideTrailPoint>()

    /** The crosshair's destination, in whole columns and lines from where cursor control began. */
    var cursorControlTarget: CursorControlGesture.TargetPoint? = null
    /**
     * Finger travel per crosshair step: one column sideways, one line (cursorLinePx) vertically.
     */
    val cursorColumnPx: Float = context.dp(14).toFloat()
    private val cursorLinePx: Float = context.dp(28).toFloat()

    /**
     * Every row has this height; onMeasure and layoutKeys both rely on it, and ambiguityOf probes
     * half of it above and below a key.
     */
    private val rowHeightPx: Float = context.dp(50).toFloat()
    private val swipeMinPx: Float = context.dp(48).toFloat()
    /**
     * A downward swipe that starts within this distance of the view's top opens the settings row
     * instead of dismissing.
     */
    private val topEdgePx: Float = context.dp(16).toFloat()

    private var rows: List<List<Key>> = emptyList()
    private var hasNumberRow = false
    private val bands = AmbiguityBands()
    private val tracker = TouchSequenceTracker()
    private val glide = GlideGestureController()
    /**
     * Movement beyond this on either axis counts as moved, which cancels a pending long press and
     * lets the popup selection follow the finger.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Only events of this pointer move or release the current press.
     */
    private var pressPointerId = MotionEvent.INVALID_POINTER_ID
    private var pressAmbiguity = AmbiguityResult(TapAmbiguity.NONE, null)
    /**
     * 1.0 for a clear tap, 0.5 for an ambiguous one; passed on with the key to the offset model's
     * records.
     */
    private var pressRecordWeight = 1.0
    private var longPressRunnable: Runnable? = null
    private var backspaceRepeating = false
    private var glideActive = false
    /**
     * glideActive means the controller was begun on this press; glideClaimed means it decided the
     * press is a glide, which release then treats as a stroke, not a tap.
     */
    private var glideClaimed = false
    private var cursorControlColumns = 0
    private var cursorControlLines = 0
    private var crosshairAnimator: ValueAnimator? = null
    private var slideForward = true
    private var soundPool: SoundPool? = null

    /**
     * Reposts itself each time, so the repeat runs until cancelPressTimers or the non-sticky edge
     * check in handleMove removes it.
     */
    private val backspaceRepeatRunnable: Runnable = object : Runnable {
        override fun run() {
            // The hold is the backspace's long press: the release then types nothing.
            backspaceRepeating = true
            longPressFired = true
            onBackspaceRepeatListener?.onBackspaceRepeat()
            longPressHandler.postDelayed(this, BACKSPACE_REPEAT_INTERVAL_MS)
        }
    }

    private val keyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Copies textPaint (centre alignment, anti-aliasing) with a smaller size for longer labels.
     */
    private val smallTextPaint = Paint(textPaint).apply { textSize = context.dp(15).toFloat() }
    private val hintPaint = Paint(textPaint).apply {
        textSize = context.dp(11).toFloat()
        color = HINT_COLOR
    }
    private val trailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.dp(4).toFloat()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = ACCENT_COLOR
    }
    private val cornerPx = context.dp(6).toFloat()
    /**
     * Copies trailPaint's stroke style and colour with a thin line for the learned-zone outlines.
     */
    private val zonePaint = Paint(trailPaint).apply { strokeWidth = context.dp(1).toFloat() }

    /** Shows [rows] of keys, top to bottom; with [numberRow] the first row is the number row. */
    fun setRows(rows: List<List<Key>>, numberRow: Boolean) {
        // requestLayout re-measures the height for the new row count; layoutKeys runs at once so
        // keyRects match the rows when the width is already known, else onLayout does it later.
        this.rows = rows
        hasNumberRow = numberRow
        requestLayout()
        layoutKeys()
        invalidate()
    }

    fun applySettings(settings: AdaptSettings) {
        longpressDelayMs = settings.longpressDelayMs
        hapticsEnabled = settings.keyHapticsEnabled
        capsLockHapticsEnabled = settings.capsLockHapticsEnabled
        cursorControlEnabled = settings.cursorControlEnabled
        surfaceSwipeEnabled = settings.surfaceSwipeEnabled
        swipeDownDismissEnabled = settings.swipeDownDismissEnabled
        glideTypingEnabled = settings.glideTypingEnabled
        spaceSwipeScalePct = settings.spaceSwipeScalePct
        fieldSwipeScalePct = settings.fieldSwipeScalePct
        backspaceRepeatInitialDelayMs = settings.backspaceRepeatInitialDelayMs
        backspaceStickyEnabled = settings.backspaceStickyEnabled
        spaceBelowNumberRowPct = settings.spaceBelowNumberRowPct
        spaceAboveSpaceRowPct = settings.spaceAboveSpaceRowPct
        keySoundEnabled = settings.keySoundEnabled
        // Re-applies the current rows, since the row-gap percentages just read change the measured
        // height and every key's position.
        setRows(rows, hasNumberRow)
    }

    /** Plays the accept sound (when key sounds are on). */
    fun playAcceptSound() {
        // Silent until the accept sample has loaded, even with key sounds on.
        if (keySoundEnabled && acceptSoundLoaded) soundPool?.play(acceptSoundId, 1f, 1f, 0, 0, 1f)
    }

    /** Plays the haptic of [tier] if the system's haptic level allows it; [name] is logged. */
    fun fireHaptic(tier: HapticTier, name: String) {
        // Reads the system settings on every call, so a change there takes effect at the next
        // haptic.
        val resolver = context.contentResolver
        // 0 when touch feedback is off, else the system's haptic intensity (1 low to 3 high).
        val level = if (Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 0) 0
        else Settings.System.getInt(resolver, "haptic_feedback_intensity", 3)
        logTouch("$name tier=$tier level=$level")
        // Example: a tier whose minSystemLevel is 2 fires at intensity 2 or 3, never at 1 or with
        // touch feedback off (level 0).
        if (level < tier.minSystemLevel) return
        performHapticFeedback(
            when (tier) {
                HapticTier.KEY_PRESS -> HapticFeedbackConstants.KEYBOARD_TAP
                HapticTier.CORRECTION -> HapticFeedbackConstants.CONTEXT_CLICK
                else -> HapticFeedbackConstants.LONG_PRESS
            }
        )
    }

    /** Ends cursor control: stops the stillness timer, hides the crosshair and tells the listener. */
    fun endCursorControl() {
        // Can be called when cursor control is off: it still clears the timer, arming and target,
        // but then does not notify the listener.
        longPressHandler.removeCallbacks(cursorControlStillnessRunnable)
        crosshairAnimator?.cancel()
        val wasActive = cursorControlActive
        cursorControlActive = false
        cursorControlArmingTouchActive = false
        cursorControlTarget = null
        invalidate()
        if (wasActive) onCursorControlListener?.onCursorControlEnd()
    }

    /** Delivers or drops a press whose touch-up was lost, so no key stays stuck. */
    fun recoverStrandedPressIfAny() {
        touchUpLossDetected = false
        // The parked press is posted first, so the handler delivers it before the stranded key.
        deliverParked()
        val key = pressedKey
        // A plain press is delivered as the tap it was; one whose long press fired is dropped.
        if (key != null && !longPressFired) {
            logTouch("recoverStrandedPress: key=${key.id} heldMs=${SystemClock.uptimeMillis() - pressDownAtMs}")
            // Posted, not called, so the listener runs after the current touch event, in order
            // behind anything already posted.
            longPressHandler.post(KeyDispatchRunnable(this, key, downX, downY, pressAmbiguity, pressRecordWeight, 1))
        }
        // Checked before clearPress resets backspaceRepeating, so the listener hears that the
        // repeat ended.
        if (backspaceRepeating) onBackspaceRepeatEndListener?.onBackspaceRepeatEnd()
        clearPress()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is one top gap plus, for each row, its extra gap, its height and one gap.
        // Example: four rows with a number row, 50 dp rows, 4 dp gaps and 7 percent for both
        // extras give 4 + 4 × 54 + 3.5 + 3.5 = 227 dp.
        var height = gapPx
        for (r in rows.indices) height += rowGapAbove(r) + rowHeightPx + gapPx
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height.toInt(), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) = layoutKeys()

    /** The extra gap above row [r]: below the number row and above the space row, in percent of a row. */
    private fun rowGapAbove(r: Int): Float {
        var pct = 0
        if (hasNumberRow && r == 1) pct += spaceBelowNumberRowPct
        if (r > 0 && r == rows.lastIndex) pct += spaceAboveSpaceRowPct
        return rowHeightPx * pct / 100f
    }

    // Every row uses the widest row's unit per weight, so shorter rows sit centred.
    private fun layoutKeys() {
        // Without a width, or with no rows (maxOrNull is null), it returns early and keyRects
        // keeps its previous value.
        if (width == 0) return
        val weights = rows.map { row -> row.sumOf { it.weight.toDouble() }.toFloat() }
        // Example: width 1080 px, gap 8 px and a widest row weight of 10 give a unit of 107.2 px.
        // A row weighing 9 is 964.8 px wide and starts at (1080 − 964.8) / 2 = 57.6 px.
        val unit = (width - gapPx) / (weights.maxOrNull() ?: return)
        val out = ArrayList<Pair<Key, RectF>>()
        var top = gapPx
        rows.forEachIndexed { r, row ->
            top += rowGapAbove(r)
            var left = (width - weights[r] * unit) / 2f
            for (key in row) {
                // The half-gap inset on both sides keeps one gap between neighbours while each
                // key's slot stays weight × unit wide.
                out.add(key to RectF(left + gapPx / 2f, top, left + key.weight * unit - gapPx / 2f, top + rowHeightPx))
                left += key.weight * unit
            }
            top += rowHeightPx + gapPx
        }
        keyRects = out
        // Only letter keys typed as CHAR get a centre; if a letter appears twice, the later key's
        // centre replaces the earlier one.
        val centers = LinkedHashMap<Char, GlidePoint>()
        for ((key, rect) in out) {
            val c = key.char
            if (key.code == KeyCode.CHAR && c != null && c.isLetter()) {
                centers[c] = GlidePoint(rect.centerX().toDouble(), rect.centerY().toDouble())
            }
        }
        glideGeometry = GlideKeyGeometry(centers, null)
    }

    private fun shiftOf(hit: Pair<Key, RectF>): Float {
        val r = hit.second
        // Horizontal shift from the learned model for this key's box; keyAt, ambiguityOf and the
        // zone outlines all use it.
        return AmbiguityBands.horizontalShift(offsetModel, KeyBox(hit.first.id, r.left, r.top, r.right, r.bottom))
    }

    /**
     * The key at ([x], [y]), each key moved sideways by its learned shift: the nearest row, then the
     * nearest shifted key, then the nearest shifted centre.
     */
    private fun keyAt(x: Float, y: Float): Pair<Key, RectF>? = keyRects.minWithOrNull(
        compareBy<Pair<Key, RectF>>(
            { max(0f, max(it.second.top - y, y - it.second.bottom)) },
            { max(0f, max(it.second.left + shiftOf(it) - x, x - it.second.right - shiftOf(it))) },
            { abs(it.second.centerX() + shiftOf(it) - x) },
        )
    )

    /**
     * A tap within the band of the space bar's edge is SPACE_AMBIGUOUS, one within the band around
     * the border of two letters LETTER_AMBIGUOUS; the band is [AmbiguityBands.bandFraction] of the
     * key's height or width, centred on the edge.
     */
    private fun ambiguityOf(hit: Pair<Key, RectF>, x: Float, y: Float): AmbiguityResult {
        val (key, rect) = hit
        // Half the band on each side of an edge. Example: if bandFraction were 0.2, a 100 px tall
        // key would count taps within 10 px of its bottom edge.
        val halfBandY = rect.height() * bands.bandFraction / 2f
        val halfBandX = rect.width() * bands.bandFraction / 2f
        // A touch below the letter's rectangle makes rect.bottom − y negative, so it also falls in
        // the band.
        if (key.code == KeyCode.CHAR && rect.bottom - y < halfBandY) {
            // Probes half a row below the key's bottom, which lands in the next row when one
            // exists.
            val below = keyAt(x, rect.bottom + rowHeightPx / 2f)?.first
            if (below?.code == KeyCode.SPACE) return AmbiguityResult(TapAmbiguity.SPACE_AMBIGUOUS, below)
        }
        if (key.code == KeyCode.SPACE && y - rect.top < halfBandY) {
            val above = keyAt(x, rect.top - rowHeightPx / 2f)?.first
            if (above?.code == KeyCode.CHAR) return AmbiguityResult(TapAmbiguity.SPACE_AMBIGUOUS, above)
        }
        if (key.code == KeyCode.CHAR) {
            // keyRects is stored row by row, left to right, so index ± 1 is the side neighbour;
            // the top check below rejects a neighbour that wrapped to another row.
            val index = keyRects.indexOf(hit)
            val shift = shiftOf(hit)
            val side = when {
                // Both edges are taken after the key's learned shift, so the band follows the
                // shifted key, not the drawn one.
                x - (rect.left + shift) < halfBandX -> index - 1
                rect.right + shift - x < halfBandX -> index + 1
                else -> -1
            }
            // getOrNull turns side −1 (no band hit, or the first key) and the index past the end
            // into null.
            val neighbour = keyRects.getOrNull(side)
            if (neighbour != null && neighbour.second.top == rect.top && neighbour.first.code == KeyCode.CHAR) {
                return AmbiguityResult(TapAmbiguity.LETTER_AMBIGUOUS, neighbour.first)
            }
        }
        return AmbiguityResult(TapAmbiguity.NONE, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // actionIndex names the pointer that went down or up; for ACTION_MOVE it is 0, which is
        // why the move branch looks up pressPointerId.
        val index = event.actionIndex
        val id = event.getPointerId(index)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A press still open at a new first finger lost its touch-up.
                if (pressedKey != null || parkedPress != null) {
                    touchUpLossDetected = true
                    logTouch("touchUpLoss: key=${pressedKey?.id} heldMs=${SystemClock.uptimeMillis() - pressDownAtMs}")
                    recoverStrandedPressIfAny()
                }
                if (cursorControlActive) endCursorControl()
                // Ties the tracker to this finger, with no motion seen yet.
                tracker.trackedPointerId = id
                tracker.motionWasObserved = false
                startPress(id, event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                tracker.onExtraPointerDown()
                // The first condition that applies refuses; with none, the first press is parked
                // and the new finger becomes the press.
                val refusal = overlapRefusal()
                if (refusal != null) {
                    logTouch("overlapRefused: reason=$refusal")
                } else {
                    // The first press waits, parked, and is delivered before the new one.
                    parkedPress = ParkedPress(pressPointerId, pressedKey!!, downX, downY, pressAmbiguity, pressRecordWeight, pressDownAtMs)
                    // The parked press can no longer long-press, repeat backspace or glide; only
                    // its tap remains to deliver.
                    cancelPressTimers()
                    startPress(id, event.getX(index), event.getY(index))
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // findPointerIndex is −1 once the press's pointer is gone from the event, meaning
                // its up was missed.
                val i = event.findPointerIndex(pressPointerId)
                if (i >= 0) {
                    handleMove(event.getX(i), event.getY(i))
                } else if (pressedKey != null) {
                    touchUpLossDetected = true
                    recoverStrandedPressIfAny()
                }
            }
            // Lifting the parked finger only delivers the parked press; lifting the pressing
            // finger releases it; any other pointer's up is ignored.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> when (id) {
                parkedPress?.pointerId -> deliverParked()
                pressPointerId -> release(event.getX(index), event.getY(index))
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled stream drops the parked press without delivering it, and clearPress
                // drops the current one.
                parkedPress = null
                endCursorControl()
                if (backspaceRepeating) onBackspaceRepeatEndListener?.onBackspaceRepeatEnd()
                clearPress()
            }
        }
        // Always consuming keeps the rest of the gesture (moves, pointer downs and ups) coming to
        // this view.
        return true
    }

    /**
     * Order decides the reported reason when several apply; for example, with a popup open after a
     * long press, the reason is POPUP_OPEN.
     */
    private fun overlapRefusal(): OverlapRescuePolicy.Refusal? = when {
        pressedKey == null -> OverlapRescuePolicy.Refusal.NO_PRESS
        parkedPress != null -> OverlapRescuePolicy.Refusal.ALREADY_PARKED
        popupKey != null -> OverlapRescuePolicy.Refusal.POPUP_OPEN
        backspaceRepeating -> OverlapRescuePolicy.Refusal.BACKSPACE_HOLD
        longPressFired -> OverlapRescuePolicy.Refusal.LONG_PRESS_FIRED
        glideClaimed -> OverlapRescuePolicy.Refusal.GLIDE_CLAIMED
        else -> null
    }

    private fun startPress(pointerId: Int, x: Float, y: Float) {
        // keyAt picks the nearest key, so it is null only when keyRects is empty; the previous
        // press fields then stay as they were.
        val hit = keyAt(x, y) ?: return
        val (key, rect) = hit
        pressPointerId = pointerId
        pressedKey = key
        pressedKeyRect = rect
        downX = x
        downY = y
        pressDownAtMs = SystemClock.uptimeMillis()
        longPressFired = false
        pressAmbiguity = ambiguityOf(hit, x, y)
        // An ambiguous tap teaches the offset model half as much.
        pressRecordWeight = if (pressAmbiguity.ambiguity == TapAmbiguity.NONE) 1.0 else 0.5
        cursorControlColumns = 0
        cursorControlLines = 0
        logTouch("down: key=${key.id} x=$x y=$y ambiguity=${pressAmbiguity.ambiguity}")
        if (keySoundEnabled && clickSoundLoaded) soundPool?.play(clickSoundId, 1f, 1f, 0, 0, 1f)
        if (hapticsEnabled) fireHaptic(HapticTier.KEY_PRESS, "playKeyHaptic")
        // Backspace gets the repeat timer instead of a long press; every other key gets a fresh
        // long-press runnable kept in longPressRunnable so it can be removed.
        if (key.code == KeyCode.DELETE) {
            longPressHandler.postDelayed(backspaceRepeatRunnable, backspaceRepeatInitialDelayMs)
        } else {
            val runnable = LongPressRunnable(this, key, key.code == KeyCode.SPACE && cursorControlEnabled)
            longPressRunnable = runnable
            // A key with an alternating popup shows it at once.
            longPressHandler.postDelayed(runnable, if (key.alternatingPopup) 0L else longpressDelayMs)
        }
        val geometry = glideGeometry
        // A glide can only start on a CHAR key with a centre in the geometry, so the start key is
        // one of the letters glide typing knows.
        if (glideTypingEnabled && geometry != null && key.code == KeyCode.CHAR && geometry.centers.containsKey(key.char)) {
            glide.begin(x, y, pressDownAtMs, geometry, rect.width().toDouble())
            glideActive = true
        }
        invalidate()
    }

    private fun handleMove(x: Float, y: Float) {
        // While cursor control runs, every move steers the crosshair, and nothing else reacts.
        if (cursorControlActive) return moveCursorControl(x, y)
        val key = pressedKey ?: return
        val moved = abs(x - downX) > touchSlop || abs(y - downY) > touchSlop
        // With a popup open, the selection only follows the finger once it has passed the touch
        // slop; before that the index is left as it stands.
        if (popupKey != null) {
            if (moved) popupSelectedIndex = popupCellAt(x)
            invalidate()
            return
        }
        // Moving cancels the pending long press; a backspace repeat that has already started keeps
        // going.
        if (moved) {
            tracker.motionWasObserved = true
            longPressRunnable?.let { longPressHandler.removeCallbacks(it) }
            if (!backspaceRepeating) longPressHandler.removeCallbacks(backspaceRepeatRunnable)
        }
        // Without sticky backspace the repeat stops where the finger leaves the key.
        if (backspaceRepeating && !backspaceStickyEnabled && pressedKeyRect?.contains(x, y) == false) {
            longPressHandler.removeCallbacks(backspaceRepeatRunnable)
            backspaceRepeating = false
            onBackspaceRepeatEndListener?.onBackspaceRepeatEnd()
        }
        val geometry = glideGeometry ?: return
        val now = SystemClock.uptimeMillis()
        if (glideActive) {
            when (glide.move(x, y, now)) {
                // On the claim, the trail is seeded with the down point, so the drawn stroke
                // starts where the finger first landed.
                GlideGestureController.Decision.CLAIMED -> {
                    glideClaimed = true
                    paintSuppressedKey = key
                    glideTrail.add(GlideTrailPoint(downX, downY, pressDownAtMs))
                    onGlideListener?.onGlideUpdate(glide.trace(), geometry)
                }
                GlideGestureController.Decision.UPDATE -> onGlideListener?.onGlideUpdate(glide.trace(), geometry)
                GlideGestureController.Decision.NONE -> {}
            }
        }
        if (glideClaimed) {
            glideTrail.add(GlideTrailPoint(x, y, now))
            // Drops points older than GLIDE_TRAIL_MS measured from this move, so the trail's tail
            // fades out as the finger travels.
            glideTrail.removeAll { now - it.atMs > GLIDE_TRAIL_MS }
            invalidate()
        }
    }

    /**
     * Left of the row gives 0 and right of it gives the last index. Example: widths [40, 40, 40]
     * from left 100: x = 130 gives 0, x = 150 gives 1, x = 300 gives 2. With no widths, the result
     * is −1, meaning no selection.
     */
    private fun popupCellAt(x: Float): Int {
        var right = popupRowLeft
        popupCellWidths.forEachIndexed { i, w ->
            right += w
            if (x < right) return i
        }
        return popupCellWidths.lastIndex
    }

    // Whole columns and lines from where cursor control began; each change moves the crosshair there.
    private fun moveCursorControl(x: Float, y: Float) {
        // toInt truncates toward zero, so the first step in either direction needs a full column
        // or line of travel.
        val columns = ((x - downX) / cursorColumnPx).toInt()
        val lines = ((y - downY) / cursorLinePx).toInt()
        if (columns == cursorControlColumns && lines == cursorControlLines) return
        cursorControlColumns = columns
        cursorControlLines = lines
        // The target sits on whole steps from the press point, not under the finger itself.
        val target = CursorControlGesture.TargetPoint(downX + columns * cursorColumnPx, downY + lines * cursorLinePx)
        cursorControlTarget = target
        crosshairAnimator?.cancel()
        // Animates the crosshair from where it is now to the new target over CROSSHAIR_MS; a step
        // during the animation cancels it and starts from the current point.
        crosshairAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = CROSSHAIR_MS
            addUpdateListener(
                CrosshairUpdateListener(this@AdaptKeyboardView, cursorControlCrosshairX, target.x, cursorControlCrosshairY, target.y)
            )
            start()
        }
        // Holding still from here on advances to selection.
        longPressHandler.removeCallbacks(cursorControlStillnessRunnable)
        longPressHandler.postDelayed(cursorControlStillnessRunnable, 800L)
        onCursorControlListener?.onCursorControlMove(columns, lines)
    }

    private fun release(x: Float, y: Float) {
        // The parked press goes first, so its key is posted ahead of this release's key, swipe or
        // glide.
        deliverParked()
        val key = pressedKey
        // The first matching case wins: cursor control, no key, glide, popup, backspace repeat,
        // fired long press, then a swipe or tap.
        when {
            cursorControlActive -> endCursorControl()
            key == null -> {}
            glideClaimed -> {
                // Safe to unwrap: glideClaimed is only set in handleMove after glideGeometry was
                // checked non-null.
                val geometry = glideGeometry!!
                glide.move(x, y, SystemClock.uptimeMillis())
                val trace = glide.trace()
                longPressHandler.post { onGlideListener?.onGlideEnd(trace, geometry) }
                longPressHandler.postDelayed(AdaptKeyboardViewAction(this, 1), FLASH_MS)
            }
            popupKey != null -> {
                val popupKey = popupKey!!
                val text = popupAlternatives.getOrNull(popupSelectedIndex)
                if (text != null) {
                    longPressHandler.post { onLongPressPopupListener?.onPopupSelected(popupKey, text) }
                } else if (key.alternatingPopup) {
                    longPressHandler.post(KeyDispatchRunnable(this, key, downX, downY, pressAmbiguity, pressRecordWeight, 0))
                }
            }
            backspaceRepeating -> onBackspaceRepeatEndListener?.onBackspaceRepeatEnd()
            longPressFired -> {}
            else -> {
                // Distances are from the press point, so a finger that wanders away and comes back
                // near its start counts as a tap.
                val action = swipeAction(key, x - downX, y - downY)
                if (action == GestureAction.NONE) {
                    longPressHandler.post(KeyDispatchRunnable(this, key, downX, downY, pressAmbiguity, pressRecordWeight, 0))
                } else {
                    logTouch("swipe: key=${key.id} action=$action")
                    if (action == GestureAction.SWITCH_SURFACE_NEXT || action == GestureAction.SWITCH_SURFACE_PREV) {
                        // Started before the listener is posted, so the slide snapshots the old
                        // keyRects before the listener can change the rows.
                        startPageSlide(action == GestureAction.SWITCH_SURFACE_NEXT)
                    }
                    longPressHandler.post { onSwipeListener?.onSwipe(action) }
                }
            }
        }
        // Runs for every branch, so no timer, popup or glide state outlives the release.
        clearPress()
    }

    /**
     * The swipe a press from [key] made, or NONE. A swipe to the left means "next" (the next page
     * or language comes in from the right).
     */
    private fun swipeAction(key: Key, dx: Float, dy: Float): GestureAction {
        // A second finger during the press abandons the gesture.
        if (!tracker.hasSequence) return GestureAction.NONE
        // Example: at 2 px per dp the base is 96 px; a space-swipe scale of 150 percent raises it
        // to 144 px for swipes starting on space.
        val min = swipeMinPx * (if (key.code == KeyCode.SPACE) spaceSwipeScalePct else fieldSwipeScalePct) / 100f
        // Checked before the general classification, so a swipe up on the symbol key opens the
        // symbol layer.
        if (key.code == KeyCode.SYMBOL && isSwipeUpArmed(dx, dy, min)) return GestureAction.OPEN_SYMBOL_LAYER
        return when (classifySwipe(dx, dy, min)) {
            SwipeDirection.LEFT, SwipeDirection.RIGHT -> when {
                // On space, left means next language and right the previous one; on backspace only
                // left does anything.
                key.code == KeyCode.SPACE -> if (dx < 0) GestureAction.LANGUAGE_NEXT else GestureAction.LANGUAGE_PREV
                key.code == KeyCode.DELETE -> if (dx < 0) GestureAction.DELETE_WORD else GestureAction.NONE
                surfaceSwipeEnabled -> if (dx < 0) GestureAction.SWITCH_SURFACE_NEXT else GestureAction.SWITCH_SURFACE_PREV
                else -> GestureAction.NONE
            }
            SwipeDirection.DOWN -> when {
                // The start point decides: near the top edge a downward swipe opens the settings
                // row, elsewhere it dismisses when allowed.
                downY < topEdgePx -> GestureAction.OPEN_SETTINGS_ROW
                swipeDownDismissEnabled -> GestureAction.DISMISS_KEYBOARD
                else -> GestureAction.NONE
            }
            else -> GestureAction.NONE
        }
    }

    /** Slides the current keys out and the next rows ([setRows]) in. */
    private fun startPageSlide(forward: Boolean) {
        // A slide still running is cancelled, and the new one starts from progress 0 with a fresh
        // snapshot.
        slideAnimator?.cancel()
        slideForward = forward
        slideOutKeyRects = keyRects
        slideProgress = 0f
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = SLIDE_MS
            addUpdateListener(KeyboardAnimationUpdateListener(this@AdaptKeyboardView, 0))
            addListener(KeyboardAnimationEndListener(this@AdaptKeyboardView, 0))
        }
        slideAnimator = animator
        animator.start()
    }

    private fun deliverParked() {
        // The field is cleared before posting, so a second call finds nothing and the parked press
        // is never delivered twice.
        val parked = parkedPress ?: return
        parkedPress = null
        longPressHandler.post(AdaptKeyUiTask(this, parked, 6))
        // The parked key lost its pressed look to the second press; it flashes as it is delivered.
        flashKey = parked.key
        // The flash ends after FLASH_MS through a posted action on the same handler.
        longPressHandler.postDelayed(AdaptKeyboardViewAction(this, 0), FLASH_MS)
        invalidate()
    }

    /**
     * Stops the timers and the glide but leaves the press fields alone; used when parking, where
     * the press itself must survive.
     */
    private fun cancelPressTimers() {
        longPressRunnable?.let { longPressHandler.removeCallbacks(it) }
        longPressRunnable = null
        longPressHandler.removeCallbacks(backspaceRepeatRunnable)
        glide.end()
        glideActive = false
    }

    private fun clearPress() {
        // Also resets backspace repeat, glide, popup and tracker state, so the next down starts
        // from nothing.
        cancelPressTimers()
        backspaceRepeating = false
        glideClaimed = false
        glideTrail.clear()
        pressPointerId = MotionEvent.INVALID_POINTER_ID
        pressedKey = null
        pressedKeyRect = null
        longPressFired = false
        popupKey = null
        popupAlternatives = emptyList()
        popupCellWidths = emptyList()
        popupSelectedIndex = POPUP_NO_CELL_SELECTED
        tracker.end()
        invalidate()
    }

    private fun loadSounds() {
        if (soundPool != null) return
        // Two streams let a click and an accept sound overlap; the ids are known at once, but
        // playback waits for the load listener.
        soundPool = SoundPool.Builder().setMaxStreams(2).build().also {
            it.setOnLoadCompleteListener(SoundLoadListener(this))
            clickSoundId = it.load(context, R.raw.click, 1)
            acceptSoundId = it.load(context, R.raw.accept, 1)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(BACKGROUND_COLOR)
        if (slideAnimator != null) {
            // Forward slides move the old keys left and bring the new ones in from the right.
            // Example: width 1080 at progress 0.5 draws the old page at −540 and the new one at
            // +540.
            val out = if (slideForward) -width.toFloat() else width.toFloat()
            drawKeys(canvas, slideOutKeyRects, out * slideProgress)
            drawKeys(canvas, keyRects, -out * (1f - slideProgress))
        } else {
            drawKeys(canvas, keyRects, 0f)
        }
        // Outlines each key's rectangle moved by its learned shift, the same shifted box keyAt
        // uses.
        if (touchZonesShown) for (hit in keyRects) canvas.drawRect(RectF(hit.second).apply { offset(shiftOf(hit), 0f) }, zonePaint)
        // A trail needs two points to form a line.
        if (glideTrail.size > 1) {
            val path = Path()
            path.moveTo(glideTrail[0].x, glideTrail[0].y)
            for (point in glideTrail) path.lineTo(point.x, point.y)
            canvas.drawPath(path, trailPaint)
        }
        if (popupKey != null) drawPopup(canvas)
        if (cursorControlActive) {
            val x = cursorControlCrosshairX
            val y = cursorControlCrosshairY
            // The crosshair is drawn at the animated point, not the target, so it glides between
            // steps.
            val arm = context.dp(16).toFloat()
            canvas.drawCircle(x, y, arm / 2f, trailPaint)
            canvas.drawLine(x - arm, y, x + arm, y, trailPaint)
            canvas.drawLine(x, y - arm, x, y + arm, trailPaint)
        }
    }

    private fun drawKeys(canvas: Canvas, rects: List<Pair<Key, RectF>>, dx: Float) {
        for ((key, keyRect) in rects) {
            // Draws a copy of each rectangle, so the slide offset never changes the stored
            // rectangles.
            val rect = RectF(keyRect).apply { offset(dx, 0f) }
            // Pressed or flashed keys win over the shift states, which win over special styling;
            // char and space keys never get special styling.
            keyPaint.color = when {
                (key === pressedKey && key !== paintSuppressedKey) || key === flashKey -> PRESSED_COLOR
                key.code == KeyCode.SHIFT && capsLocked -> ACCENT_COLOR
                key.code == KeyCode.SHIFT && shifted -> SHIFTED_COLOR
                key.specialStyling && key.code != KeyCode.CHAR && key.code != KeyCode.SPACE -> SPECIAL_COLOR
                else -> KEY_COLOR
            }
            canvas.drawRoundRect(rect, cornerPx, cornerPx, keyPaint)
            if (key.code == KeyCode.SPACE) {
                val from = spaceLabelFadeFrom
                if (from != null) drawLabel(canvas, from, rect, 1f - spaceLabelFadeProgress)
                // During a fade both labels are drawn with opposite alphas, so the old label fades
                // out as the new one fades in.
                drawLabel(canvas, spaceLabel ?: key.label, rect, if (from != null) spaceLabelFadeProgress else 1f)
            } else {
                // Only character keys are capitalised; other labels keep their case under shift or
                // caps lock.
                drawLabel(canvas, if (key.code == KeyCode.CHAR && (shifted || capsLocked)) key.label.uppercase() else key.label, rect, 1f)
            }
            // The hint's text size also serves as its inset from the top and the side edges.
            val inset = hintPaint.textSize
            key.hint?.let { canvas.drawText(it, rect.right - inset * 0.7f, rect.top + inset, hintPaint) }
            key.leftHint?.let { canvas.drawText(it, rect.left + inset * 0.7f, rect.top + inset, hintPaint) }
        }
    }

    private fun drawLabel(canvas: Canvas, label: String, rect: RectF, alpha: Float) {
        // The paints are shared, so alpha is set for this label and restored to 255 afterwards.
        val paint = if (label.length > 2) smallTextPaint else textPaint
        paint.alpha = (alpha * 255).toInt()
        // Subtracting half of descent plus ascent centres the glyphs vertically on the rectangle's
        // centre.
        canvas.drawText(label, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2f, paint)
        paint.alpha = 255
    }

    private fun drawPopup(canvas: Canvas) {
        var left = popupRowLeft
        // The background spans the summed cell widths, starting at popupRowLeft.
        val row = RectF(left, popupRowTop, left + popupCellWidths.sum(), popupRowTop + popupCellHeightPx)
        keyPaint.color = POPUP_COLOR
        canvas.drawRoundRect(row, cornerPx, cornerPx, keyPaint)
        popupAlternatives.forEachIndexed { i, text ->
            val cell = RectF(left, row.top, left + popupCellWidths[i], row.bottom)
            if (i == popupSelectedIndex) {
                keyPaint.color = ACCENT_COLOR
                canvas.drawRoundRect(cell, cornerPx, cornerPx, keyPaint)
            }
            drawLabel(canvas, text, cell, 1f)
            left = cell.right
        }
    }

    companion object {
        /**
         * Time between backspace repeats once the initial delay has passed.
         */
        private const val BACKSPACE_REPEAT_INTERVAL_MS = 50L
        /**
         * How long a flashed key stays drawn as pressed.
         */
        private const val FLASH_MS = 120L
        private const val GLIDE_TRAIL_MS = 500L
        private const val CROSSHAIR_MS = 80L
        private const val SLIDE_MS = 220L
        private const val LABEL_FADE_MS = 300L
        private const val BACKGROUND_COLOR = 0xFFE3E6EA.toInt()
        const val KEY_COLOR = 0xFFFFFFFF.toInt()
        private const val SPECIAL_COLOR = 0xFFC4C9D0.toInt()
        private const val PRESSED_COLOR = 0xFF9AA4B0.toInt()
        private const val SHIFTED_COLOR = 0xFFB3D1F5.toInt()
        private const val ACCENT_COLOR = 0xFF4A90E2.toInt()
        private const val POPUP_COLOR = 0xFFF5F6F8.toInt()
        private const val HINT_COLOR = 0xFF6B7280.toInt()

        /** Records a touch diagnostic line in [DiagnosticLog]. */
        @JvmStatic
        fun logTouch(message: String) = DiagnosticLog.record(message)
    }
}
