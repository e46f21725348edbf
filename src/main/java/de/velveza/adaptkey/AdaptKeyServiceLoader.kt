package de.velveza.adaptkey

class AdaptKeyServiceLoader(
  val kind: Int,
  val service: AdaptKeyService,
) : () -> Any? {
  /**
   * Kinds 0 to 3 pick a specific factory; every other kind, negatives included, gets
   * createNgramProfiles.
   */
  public override fun invoke(): Any? {
    when (kind) {
        0 -> {
        return AdaptKeyService.createSettings(service)
      }
      1 -> {
        return AdaptKeyService.createOffsetModel(service)
      }
      2 -> {
        return AdaptKeyService.createEmojiDataset(service)
      }
      3 -> {
        return AdaptKeyService.createEmojiKeywords(service)
      }
      else -> {
        return AdaptKeyService.createNgramProfiles(service)
      }
  }
  }
}
