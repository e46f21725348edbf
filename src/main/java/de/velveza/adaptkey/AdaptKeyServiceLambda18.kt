package de.velveza.adaptkey

class AdaptKeyServiceLambda18(
  val kind: Int,
  val service: AdaptKeyService,
) : () -> Any? {
  /**
   * Kinds 0 to 3 pick a specific factory; every other kind, negatives included, gets
   * createFallbackValue.
   */
  public override fun invoke(): Any? {
    when (kind) {
        0 -> {
        return AdaptKeyService.createPrimaryValue(service)
      }
      1 -> {
        return AdaptKeyService.createSecondaryValue(service)
      }
      2 -> {
        return AdaptKeyService.createTertiaryValue(service)
      }
      3 -> {
        return AdaptKeyService.createQuaternaryValue(service)
      }
      else -> {
        return AdaptKeyService.createFallbackValue(service)
      }
  }
  }
}
