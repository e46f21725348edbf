package de.velveza.adaptkey

class AdaptKeyServiceLambda13(
  val index: Int,
  val service: AdaptKeyService,
  val kind: Int,
) : () -> Any? {
  /**
   * Kind 0 reads the value now; any other kind takes the deferred path.
   */
  public override fun invoke(): Any? {
    when (kind) {
      0 -> return AdaptKeyService.valueForIndex(index, service)
      else -> return AdaptKeyService.deferredValueForIndex(index, service)
    }
  }
}
