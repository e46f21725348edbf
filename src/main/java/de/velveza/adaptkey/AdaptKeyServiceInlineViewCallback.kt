package de.velveza.adaptkey

import android.widget.inline.InlineContentView

import de.velveza.adaptkey.keyboard.InlineSuggestionsBarView

import java.util.function.Consumer

class AdaptKeyServiceInlineViewCallback(
  val generation: Int,
  val service: AdaptKeyService,
  val bar: InlineSuggestionsBarView,
) : Consumer<InlineContentView?> {
  /**
   * The content view may be null and is passed on unchanged, together with its generation and
   * target bar.
   */
  public override fun accept(inlineContentView: InlineContentView?) {
        AdaptKeyService.onInlineContentViewReady(generation, service, bar,
            inlineContentView)
  }
}
