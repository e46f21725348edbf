/*
 * Carries a generation, the service and one untyped payload, and when run hands them to one of two
 * service inline-suggestion handlers chosen by kind.
 */
package de.velveza.adaptkey

import de.velveza.adaptkey.keyboard.InlineSuggestionsBarView

class AdaptKeyServiceInlineTask(
  val generation: Int,
  val service: AdaptKeyService,
  val payload: Any?,
  val kind: Int,
) : Runnable {
  public override fun run() {
    when (kind) {
        0 -> {
        // Kind 0 needs an InlineSuggestionsBarView payload; any other type throws
        // ClassCastException.
        AdaptKeyService.showInlineSuggestionsBar(generation, service, payload as InlineSuggestionsBarView)
        return
      }
      else -> {
        // Every kind other than 0 applies the inline suggestion list.
        AdaptKeyService.inflateInlineSuggestions(generation, service, payload as List<*>)
        return
      }
    }
  }
}
