/*
 * Kind 0 calls createTier3Orchestrator, kinds 1 and 4 give false, kinds 2, 3 and 5 give the
 * current millisecond time, and all others give Unit.
 */
package de.velveza.adaptkey

class AdaptKeyServiceSupplier(
  val kind: Int,
) : () -> Any? {
  public override fun invoke(): Any? = when (kind) {
      0 -> AdaptKeyService.createTier3Orchestrator()
      1 -> false
      2 -> System.currentTimeMillis()
      3 -> System.currentTimeMillis()
      4 -> false
      5 -> System.currentTimeMillis()
    else -> {
        Unit
    }
}
}
