/*
 * Routes clip-chip clicks to the service by kind, passing the clicked view: 0 calls
 * pasteClipFirstLine, 1 calls pasteClipCode, and any other kind calls dismissClipChip.
 */
package de.velveza.adaptkey

import android.view.View

class AdaptKeyServiceClipChipListener(
  val kind: Int,
  val service: AdaptKeyService,
) : View.OnClickListener {
  public override fun onClick(view: View) {
    when (kind) {
        0 -> {
        AdaptKeyService.pasteClipFirstLine(service, view)
        return
      }
      1 -> {
        AdaptKeyService.pasteClipCode(service, view)
        return
      }
      else -> {
        AdaptKeyService.dismissClipChip(service, view)
        return
      }
    }
  }
}
