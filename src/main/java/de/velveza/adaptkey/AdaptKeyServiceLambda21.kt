package de.velveza.adaptkey

import de.velveza.adaptkey.keyboard.InlineSuggestionsBarView

class AdaptKeyServiceLambda21 private constructor(
  val kind: Int,
  val index: Int,
  val owner: Any,
  val payload: Any?,
) : Runnable {
  /**
   * Here kind is the last parameter, although the primary constructor takes it first.
   */
  public constructor(index: Int, service: AdaptKeyService, payload: Any?, kind: Int) : this(kind, index, service, payload)

  public override fun run() {
    when (kind) {
        0 -> {
        AdaptKeyService.showInlineSuggestionsBar(index, owner as AdaptKeyService, payload as InlineSuggestionsBarView)
        return
      }
      else -> {
        // Every kind other than 0 applies the inline suggestion list.
        AdaptKeyService.applyInlineSuggestionList(index, owner as AdaptKeyService, payload as List<*>)
        return
      }
    }
  }
}
