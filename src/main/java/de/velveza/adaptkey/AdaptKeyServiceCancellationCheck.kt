/*
 * Callback that reports whether work of a given generation is superseded: kind 0 checks
 * suggestions, every other kind checks deferred work.
 */
package de.velveza.adaptkey

class AdaptKeyServiceCancellationCheck(
  val generation: Int,
  val service: AdaptKeyService,
  val kind: Int,
) : () -> Any? {
  public override fun invoke(): Any? {
    when (kind) {
      0 -> return AdaptKeyService.isSuggestionSuperseded(generation, service)
      else -> return AdaptKeyService.isDeferredWorkSuperseded(generation, service)
    }
  }
}
