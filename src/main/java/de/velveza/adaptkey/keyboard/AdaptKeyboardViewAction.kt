package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.AdaptKeyService
import de.velveza.adaptkey.AdaptKeyServiceCursorControlListener

/**
 * Runs one action picked by kind: 0 clears the flash key, 1 clears the suppressed key, 2
 * advances cursor control, any other id ends cursor control.
 */
public class AdaptKeyboardViewAction(
    public val view: AdaptKeyboardView,
    public val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                view.flashKey = null
                view.invalidate()
            }

            1 -> {
                view.paintSuppressedKey = null
                view.invalidate()
            }

            2 -> {
                // Holding long enough in cursor mode advances the gesture to selection mode.
                if (view.cursorControlActive && view.cursorControlStage == CursorControlGesture.Stage.CURSOR) {
                    view.cursorControlStage = CursorControlGesture.Stage.SELECTION
                    if (view.hapticsEnabled) {
                        view.fireHaptic(HapticTier.MODE_SWITCH, "playCursorControlStageHaptic")
                    }
                    val listener = view.onCursorControlListener
                    if (listener != null) {
                        val stage = view.cursorControlStage
                        // The listener must be an AdaptKeyServiceCursorControlListener; any other
                        // implementation makes this cast throw ClassCastException.
                        val service: AdaptKeyService = (listener as AdaptKeyServiceCursorControlListener).service
                        if (stage == CursorControlGesture.Stage.SELECTION) {
                            // The selection is anchored where the cursor currently stands.
                            service.cursorControlAnchor = service.cursorControlPosition
                            val inputConnection = service.currentInputConnection
                            if (inputConnection != null) {
                                // Origin column backs out the characters already moved, e.g.
                                // column 10 with 3 latest characters gives 7.
                                service.cursorControlOriginColumn =
                                    service.currentColumn(inputConnection) - service.cursorControlLatestCharacters
                            }
                            service.cursorControlAppliedLines = service.cursorControlLatestLines
                            // Applied counters restart at Int.MIN_VALUE for the new selection
                            // stage.
                            service.cursorControlLastAppliedCharacters = Int.MIN_VALUE
                            service.cursorControlLastAppliedLines = Int.MIN_VALUE
                            service.cursorControlTargetActive = false
                        }
                        // The hint is shown even when no input connection exists.
                        service.showCursorControlHint(stage)
                    }
                    view.invalidate()
                }
            }

            else -> view.endCursorControl()
        }
    }
}
