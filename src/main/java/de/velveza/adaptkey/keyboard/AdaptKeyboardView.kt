package de.velveza.adaptkey.keyboard

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.View

import de.velveza.adaptkey.diagnostics.DiagnosticLog
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.gesture.GestureAction
import de.velveza.adaptkey.glide.GlideKeyGeometry
import de.velveza.adaptkey.glide.GlideTrace
import de.velveza.adaptkey.touch.AmbiguityResult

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
        public fun onPopupSelected(key: Key, text: String)
    }

    /**
     * Receives the action of a recognised swipe.
     */
    public interface OnSwipeListener {
        public fun onSwipe(action: GestureAction)
    }

    /**
     * Called once per repeat while backspace is held.
     */
    interface OnBackspaceRepeatListener {
        fun onBackspaceRepeat()
    }

    /**
     * Called when a held backspace is released.
     */
    interface OnBackspaceRepeatEndListener {
        fun onBackspaceRepeatEnd()
    }

    /**
     * Follows the cursor-control gesture; every callback does nothing unless overridden.
     */
    public interface OnCursorControlListener {
        public fun onCursorControlStart(stage: CursorControlGesture.Stage) {}

        public fun onCursorControlMove(columns: Int, lines: Int) {}

        public fun onCursorControlEnd() {}
    }

    /**
     * Follows a glide stroke; every callback does nothing unless overridden.
     */
    public interface OnGlideListener {
        public fun onGlideUpdate(trace: GlideTrace, geometry: GlideKeyGeometry) {}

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
    val gapPx: Float = context.dp(4).toFloat()
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = context.dp(22).toFloat()
    }

    /** A key drawn briefly as pressed, and a key whose pressed look is held back. */
    var flashKey: Key? = null
    var paintSuppressedKey: Key? = null

    // The current press: its key and rectangle, where and when it went down.
    var pressedKey: Key? = null
    var pressedKeyRect: RectF? = null
    var downX = 0f
    var downY = 0f
    var pressDownAtMs = 0L
    var longPressFired = false
    var touchUpLossDetected = false
    var parkedPress: ParkedPress? = null
    val longPressHandler = Handler(Looper.getMainLooper())

    // The long-press popup row.
    val POPUP_NO_CELL_SELECTED = -1
    val popupCellMinWidthPx: Float = context.dp(40).toFloat()
    val popupCellPaddingPx: Float = context.dp(8).toFloat()
    val popupCellHeightPx: Float = context.dp(52).toFloat()
    val popupSingleNudgePx: Float = context.dp(12).toFloat()
    var popupKey: Key? = null
    var popupAlternatives: List<String> = emptyList()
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
    val cursorControlStillnessRunnable: Runnable = AdaptKeyboardViewExternalSyntheticLambda6(this, 2)

    // The page slide and the space label fade after a language change.
    var slideAnimator: ValueAnimator? = null
    var slideT = 0f
    var slideOutKeyRects: List<Pair<Key, RectF>> = emptyList()
    var spaceLabelAnimator: ValueAnimator? = null
    var spaceLabelFadeFrom: String? = null
    var spaceLabelFadeProgress = 1f

    // SoundPool sample ids of the click and accept sounds, and whether each has loaded.
    var clickSoundId = 0
    var acceptSoundId = 0
    var clickSoundLoaded = false
    var acceptSoundLoaded = false

    /** Plays the haptic of [tier] if the system's haptic level allows it; [name] is logged. */
    fun fireHaptic(tier: HapticTier, name: String): Unit =
        TODO("The keyboard view: AdaptKeyboardView draws the keys and turns touches into keys, popups and gestures")

    /** Ends cursor control: stops the stillness timer, hides the crosshair and tells the listener. */
    fun endCursorControl(): Unit =
        TODO("The keyboard view: AdaptKeyboardView draws the keys and turns touches into keys, popups and gestures")

    /** Delivers or drops a press whose touch-up was lost, so no key stays stuck. */
    fun recoverStrandedPressIfAny(): Unit =
        TODO("The keyboard view: AdaptKeyboardView draws the keys and turns touches into keys, popups and gestures")

    companion object {
        /** Records a touch diagnostic line in [DiagnosticLog]. */
        @JvmStatic
        fun logTouch(message: String) = DiagnosticLog.record(message)
    }
}
