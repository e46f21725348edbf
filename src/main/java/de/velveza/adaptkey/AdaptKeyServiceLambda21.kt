package de.velveza.adaptkey

import androidx.profileinstaller.DeviceProfileWriter

import de.velveza.adaptkey.keyboard.InlineSuggestionsBarView

import java.io.Serializable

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

  /**
   * Fixes kind to 1 and stores the result code in index.
   */
  public constructor(writer: DeviceProfileWriter, resultCode: Int, data: Serializable?) : this(1, resultCode, writer, data)

  public override fun run() {
    when (kind) {
        0 -> {
        AdaptKeyService.showInlineSuggestionsBar(index, owner as AdaptKeyService, payload as InlineSuggestionsBarView)
        return
      }
      1 -> {
        (owner as DeviceProfileWriter).mDiagnostics.onResultReceived(index, payload as Serializable?)
        return
      }
      else -> {
        // Every kind other than 0 and 1 applies the inline suggestion list.
        AdaptKeyService.applyInlineSuggestionList(index, owner as AdaptKeyService, payload as List<*>)
        return
      }
    }
  }
}
