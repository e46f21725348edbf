/*
 * Hands one ONNX tier-3 provider to the service, attaching or detaching it on whatever thread runs
 * this Runnable.
 */
package de.velveza.adaptkey

import de.velveza.adaptkey.prediction.onnx.OnnxTier3Provider

class AdaptKeyServiceTier3Switch(
  val service: AdaptKeyService,
  val provider: OnnxTier3Provider,
  val kind: Int,
) : Runnable {
  /**
   * Kind 0 attaches the provider; any other value detaches it.
   */
  public override fun run() {
    // Both branches pass the provider captured at construction, so attach and detach refer to the
    // same instance.
    when (kind) {
        0 -> {
        AdaptKeyService.attachTier3Provider(service, provider)
        return
      }
      else -> {
        AdaptKeyService.detachTier3Provider(service, provider)
        return
      }
    }
  }
}
