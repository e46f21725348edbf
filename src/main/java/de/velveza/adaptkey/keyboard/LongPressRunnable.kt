/*
 * Runs when a key has been held long enough, but only if that key is still the pressed one. When
 * cursor control is requested, it either recovers a press whose touch-up was lost or switches the
 * view into cursor mode. Otherwise it plays a haptic chosen by key type. If the key has
 * alternatives, it writes a popup row onto the view's popup fields in one of three layouts: an
 * alternating fan, a corner pair, or a row centred on an anchor. Only a key with no alternatives
 * reaches onLongPress.
 */
package de.velveza.adaptkey.keyboard

import android.os.SystemClock

import de.velveza.adaptkey.rowLeft

import de.velveza.adaptkey.keyboard.HorizontalLongPressPopup.PopupRowStrategy

import kotlin.math.max

class LongPressRunnable(
    private val view: AdaptKeyboardView,
    private val key: Key,
    private val armCursorControl: Boolean
) : Runnable {

    override fun run() {
        // Identity check: if the finger has lifted or another key is now pressed, this long press
        // is stale and does nothing.
        if (view.pressedKey !== key) return
        // Set before branching, so it also holds on the stranded-press path.
        view.longPressFired = true
        if (armCursorControl) {
            view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
            // A lost touch-up leaves the press stranded, so cursor control is not armed.
            if (view.touchUpLossDetected) {
                AdaptKeyboardView.logTouch(
                    "cursorControlArmSkipped: reason=touch_up_loss " +
                        "heldMs=${SystemClock.uptimeMillis() - view.pressDownAtMs}"
                )
                view.recoverStrandedPressIfAny()
            } else {
                // Any tap parked for later delivery is discarded, and how long it was held is
                // logged.
                view.parkedPress?.let {
                    AdaptKeyboardView.logTouch(
                        "dropTap: reason=cursor_control_armed key=${it.key.id} " +
                            "heldMs=${SystemClock.uptimeMillis() - it.downAtMs}"
                    )
                }
                view.parkedPress = null
                // The key press is cleared because the gesture now belongs to cursor control.
                view.pressedKey = null
                view.pressedKeyRect = null
                view.cursorControlActive = true
                view.cursorControlStage = CursorControlGesture.Stage.CURSOR
                view.cursorControlArmingTouchActive = true
                // The crosshair starts exactly at the touch-down point.
                view.cursorControlCrosshairX = view.downX
                view.cursorControlCrosshairY = view.downY
                // The stillness runnable goes on the same handler and runs 800 ms after arming.
                view.longPressHandler.postDelayed(
                    view.cursorControlStillnessRunnable,
                    800L
                )
                // The listener is told only after all cursor state above is set.
                view.onCursorControlListener?.onCursorControlStart(CursorControlGesture.Stage.CURSOR)
                view.invalidate()
            }
        } else {
            val ks = key.code
            val isChar = ks == KeyCode.CHAR
            val primary = key.leftHint
            val secondary = key.hint
            var alts = key.alternatives
            // A key without alternatives still offers its hint in the popup.
            if (alts.isEmpty() && (isChar || ks == KeyCode.TEXT)) {
                // The right hint wins over the left hint, so a key with hint "1" and leftHint "!"
                // gets the single alternative "1".
                val auto = secondary ?: primary
                if (auto != null) alts = listOf(auto)
            }
            // Shift gets its own caps-lock haptic and skips the other haptics, but it still opens
            // a popup if it has alternatives.
            if (ks == KeyCode.SHIFT) {
                if (view.capsLockHapticsEnabled) {
                    view.fireHaptic(HapticTier.MODE_SWITCH, "playCapsLockHaptic")
                }
            } else if (alts.isEmpty()) {
                view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
            } else if (view.hapticsEnabled) {
                view.fireHaptic(HapticTier.POPUP_OPEN, "playPopupOpenHaptic")
            }
            if (alts.isNotEmpty()) {
                // If the key has no rectangle in keyRects, nothing more happens: no popup and no
                // onLongPress.
                val row = view.keyRects.firstOrNull { it.first === key }?.second ?: return
                // Each cell fits its label plus padding, but is never narrower than the minimum.
                var cellWidths = alts.map { cell ->
                    max(
                        view.popupCellMinWidthPx,
                        view.popupCellPaddingPx * 2f +
                            view.textPaint.measureText(cell)
                    )
                }
                val totalPopupWidth = cellWidths.sum()
                val minLeft = view.gapPx
                // When the popup is wider than the screen, maxLeft falls back to gapPx, so the row
                // starts at the gap.
                val maxLeft = (view.width - view.gapPx - totalPopupWidth)
                    .coerceAtLeast(view.gapPx)
                val alternating = key.alternatingPopup
                if (alternating) {
                    // The popup row sits one gap above the key's top edge.
                    view.popupRowTop = row.top - view.gapPx - view.popupCellHeightPx
                    // Anchor on the first alternative other than the left hint; the
                    // cells after it fan out alternately to its left and right.
                    val primaryIdx = alts.indexOfFirst { it != primary }.let {
                        // If every alternative equals the left hint, indexOfFirst returns -1, and
                        // the anchor becomes index 0.
                        if (it < 0) 0 else it
                    }
                    require(alts.isNotEmpty()) { "a popup row is never empty" }
                    require(primaryIdx in alts.indices) {
                        "anchor index $primaryIdx out of range for ${alts.size} cells"
                    }
                    val fmRight = alts[primaryIdx]
                    val before = alts.subList(0, primaryIdx)
                    val after = alts.subList(primaryIdx + 1, alts.size)
                    // Example: alts [L, A, B, C, D, E] with left hint L give anchor A, before [L]
                    // and after [B, C, D, E]. Even positions [B, D] are reversed to [D, B] on the
                    // left and odd positions [C, E] go on the right, giving [L, D, B, A, C, E]
                    // with anchorIndex 3.
                    val leftOfAnchor = after
                        .filterIndexed { i, _ -> i % 2 == 0 }
                        .reversed()
                    val rightOfAnchor = after.filterIndexed { i, _ -> i % 2 == 1 }
                    alts = before + leftOfAnchor + listOf(fmRight) + rightOfAnchor
                    val anchorIndex = before.size + leftOfAnchor.size
                    // Widths are measured again because the cells were reordered.
                    cellWidths = alts.map { cell ->
                        max(
                            view.popupCellMinWidthPx,
                            view.popupCellPaddingPx * 2f +
                                view.textPaint.measureText(cell)
                        )
                    }
                    view.popupRowLeft = rowLeft(
                        row.centerX(), cellWidths, anchorIndex, minLeft, maxLeft
                    )
                    view.popupAlternatives = alts
                    view.popupCellWidths = cellWidths
                    // Unlike the other layouts, the alternating popup opens with no cell
                    // preselected.
                    view.popupSelectedIndex = view.POPUP_NO_CELL_SELECTED
                    view.popupKey = key
                    view.invalidate()
                    return
                } else if (
                    primary != null &&
                        secondary != null &&
                        alts.size >= 2 &&
                        alts.first() == primary &&
                        alts.last() == secondary
                ) {
                    // Corner key: both corner characters sit side by side at the
                    // anchor, the other alternatives fill in alternately to their
                    // right and left while there is room.
                    view.popupRowTop = row.top - view.gapPx - view.popupCellHeightPx
                    // Reached only when the alternatives begin with the left hint and end with the
                    // right hint; those two cells become the corner pair.
                    val centerX = row.centerX()
                    val rightLimit = view.width - view.gapPx
                    require(alts.size >= 2) { "a corner row carries both corners" }
                    require(cellWidths.size == alts.size) { "every cell needs its own width" }
                    val cornerWidth = cellWidths.last() + cellWidths.first()
                    val cornerMaxLeft = rightLimit - cornerWidth
                    // Left edge of the corner pair, centred on the key and clamped into the
                    // bounds. If the pair is too wide to fit, it clamps to minLeft.
                    var drift = (centerX - cornerWidth / 2f).coerceIn(
                        minLeft,
                        if (cornerMaxLeft < minLeft) minLeft else cornerMaxLeft
                    )
                    var rowRight = cornerWidth + drift
                    val driftCellsL = ArrayDeque<String>()
                    val driftWidthsL = ArrayDeque<Float>()
                    val driftCellsR = ArrayDeque<String>()
                    val driftWidthsR = ArrayDeque<Float>()
                    // Kotlin binds && before ||, so a middle cell tries the right side when it is
                    // the right-hand turn and the right side is not yet blocked, or whenever the
                    // left side is closed.
                    var peakTurn = true
                    var blocked = false
                    var leftClosed = false
                    // Only the middle cells are distributed; the first and last stay as the corner
                    // pair.
                    for (i in 1 until alts.lastIndex) {
                        val cell = alts[i]
                        val w = cellWidths[i]
                        var placed = false
                        // Example: corners 40 wide each, key centre 300, bounds 10..390. drift is
                        // 260 and rowRight 340. Cells of 40 then go right (rowRight 380), left
                        // (drift 220), right fails and sets blocked so the cell goes left (180),
                        // then left again (140).
                        if (peakTurn && !blocked || leftClosed) {
                            if (rowRight + w <= rightLimit) {
                                driftCellsR.addLast(cell)
                                driftWidthsR.addLast(w)
                                rowRight += w
                                placed = true
                            } else {
                                blocked = true
                            }
                        }
                        if (!placed) {
                            if (!leftClosed && drift - w >= minLeft) {
                                driftCellsL.addFirst(cell)
                                driftWidthsL.addFirst(w)
                                drift -= w
                            } else {
                                // When neither side has room, the cell is appended on the right
                                // anyway. Only if the row still ends inside rightLimit is the left
                                // side closed, which sends later cells right first.
                                rowRight += w
                                driftCellsR.addLast(cell)
                                driftWidthsR.addLast(w)
                                if (rowRight <= rightLimit) leftClosed = true
                            }
                        }
                        peakTurn = !peakTurn
                    }
                    // Final order is left cells, then the two corners, then right cells; widths
                    // are assembled in the same order below.
                    alts = driftCellsL.toList() +
                        listOf(alts.first(), alts.last()) +
                        driftCellsR.toList()
                    // driftCellsL.size is the index of the first corner, so +1 preselects the
                    // second corner, which holds the right hint.
                    val anchorIndex = driftCellsL.size + 1
                    // The row starts at the left edge that drift reached after cells were added on
                    // the left.
                    view.popupRowLeft = drift
                    view.popupAlternatives = alts
                    view.popupCellWidths = driftWidthsL.toList() +
                        listOf(cellWidths.first(), cellWidths.last()) +
                        driftWidthsR.toList()
                    view.popupSelectedIndex = anchorIndex
                    view.popupKey = key
                    view.invalidate()
                    return
                } else {
                    val popupAnchor = key.char?.toString() ?: key.label
                    var primaryIdx = alts.indexOf(popupAnchor)
                        .let {
                            // A period key whose own character is not among its
                            // alternatives anchors on the first entry that is not
                            // a domain ending.
                            if (it < 0 && ks == KeyCode.CHAR && key.char == '.') {
                                // Example: alts [".com", ".org", "!", "?"] on a period key anchor
                                // on "!" at index 2.
                                alts.indexOfFirst { a -> a != ".com" && a != ".org" && a != ".net" }
                                    .let { found -> if (found < 0) 0 else found }
                            } else if (it < 0) {
                                0
                            } else {
                                it
                            }
                        }
                    // A single-entry popup is nudged away from the screen centre.
                    val singleEntryArchNudge = if (alts.size == 1) {
                        // A key left of the screen's middle shifts the popup right by
                        // popupSingleNudgePx; any other key shifts it left.
                        if (row.centerX() < view.width / 2f) view.popupSingleNudgePx
                        else -view.popupSingleNudgePx
                    } else 0f
                    val idealCenter = row.centerX() + singleEntryArchNudge
                    val keyLeft = row.left
                    require(cellWidths.isNotEmpty()) { "cellWidths must not be empty" }
                    // The clamped index is used only for the ideal-left estimate; later steps keep
                    // primaryIdx.
                    val anchor = primaryIdx.coerceIn(0, cellWidths.size - 1)
                    // Example: widths [40, 50, 60], anchor 1 and centre 300 give 300 − (25 + 40) =
                    // 235.
                    val idealLeft = idealCenter -
                        (cellWidths[anchor] / 2f + cellWidths.take(anchor).sum())
                    // Centred when the row fits; reversed when clamping it would
                    // move the anchor left of the key; clamped otherwise.
                    val strategy = when {
                        idealLeft <= maxLeft -> PopupRowStrategy.CENTRED
                        // Example: idealCenter 380, idealLeft 330 and maxLeft 300 shift the anchor
                        // to 350. With keyLeft 360, 350 < 360, so the row is reversed; a single
                        // cell is never reversed.
                        cellWidths.size != 1 &&
                            !(idealCenter - (idealLeft - maxLeft) >= keyLeft) ->
                            PopupRowStrategy.REVERSED
                        else -> PopupRowStrategy.DRIFT_CLAMPED
                    }
                    when (strategy) {
                        PopupRowStrategy.CENTRED -> {
                            view.popupRowLeft = rowLeft(
                                row.centerX() + singleEntryArchNudge,
                                cellWidths,
                                primaryIdx,
                                minLeft,
                                maxLeft
                            )
                        }
                        PopupRowStrategy.DRIFT_CLAMPED -> {
                            // Pinned at the rightmost position that keeps the row on screen.
                            view.popupRowLeft = maxLeft
                        }
                        PopupRowStrategy.REVERSED -> {
                            // Alternatives and widths flip together, the anchor index with them.
                            alts = alts.reversed()
                            cellWidths = cellWidths.reversed()
                            // Example: with 3 cells, anchor 0 becomes 2.
                            primaryIdx = alts.size - 1 - primaryIdx
                            view.popupRowLeft = rowLeft(
                                idealCenter, cellWidths, primaryIdx, minLeft, maxLeft
                            )
                        }
                    }
                    view.popupRowTop = row.top - view.gapPx - view.popupCellHeightPx
                    view.popupAlternatives = alts
                    view.popupCellWidths = cellWidths
                    // The popup opens with the anchor cell preselected.
                    view.popupSelectedIndex = primaryIdx
                    view.popupKey = key
                    view.invalidate()
                }
                // Returning here means onLongPress fires only for keys with no alternatives.
                return
            }
            view.onLongPressListener?.onLongPress(key)
        }
    }
}
