package de.velveza.adaptkey

import android.view.View

class AdaptKeyServiceLambda26(
  val kind: Int,
  val service: AdaptKeyService,
) : View.OnClickListener {
  /**
   * Kinds 0 and 1 select the primary and secondary handlers; any other kind falls through to the
   * tertiary one.
   */
  public override fun onClick(view: View) {
    when (kind) {
        0 -> {
        AdaptKeyService.onPrimaryClick(service, view)
        return
      }
      1 -> {
        AdaptKeyService.onSecondaryClick(service, view)
        return
      }
      else -> {
        AdaptKeyService.onTertiaryClick(service, view)
        return
      }
    }
  }
}
