package de.velveza.adaptkey

import de.velveza.adaptkey.keyboard.AdaptKeyboardView
import de.velveza.adaptkey.keyboard.CursorControlGesture

/**
 * The cursor-control listener the service registers on its keyboard view; each callback goes to the
 * service, which moves the editor's cursor or extends the selection.
 */
class AdaptKeyServiceCursorControlListener(
    val service: AdaptKeyService,
) : AdaptKeyboardView.OnCursorControlListener {
    override fun onCursorControlStart(stage: CursorControlGesture.Stage) = AdaptKeyService.handleCursorControlStart(service, stage)

    override fun onCursorControlMove(columns: Int, lines: Int) = AdaptKeyService.handleCursorControlMove(service, columns, lines)

    override fun onCursorControlEnd() = AdaptKeyService.handleCursorControlEnd(service)
}
