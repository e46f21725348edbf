/*
 * Thin wrappers over the Android inline-suggestions builders: specs come from
 * newPresentationSpecBuilder, go into newRequestBuilder, and limitSuggestionCount caps the result.
 */
package de.velveza.adaptkey

import android.util.Size
import android.view.inputmethod.InlineSuggestionsRequest
import android.widget.inline.InlinePresentationSpec

object InlineSuggestionsRequests {
    fun limitSuggestionCount(requestBuilder: InlineSuggestionsRequest.Builder): InlineSuggestionsRequest.Builder {
        // Caps the request at three suggestions and returns the same builder so calls can be
        // chained.
        return requestBuilder.setMaxSuggestionCount(3)
    }
    fun newRequestBuilder(
        presentationSpecs: List<InlinePresentationSpec>,
    ): InlineSuggestionsRequest.Builder {
        return InlineSuggestionsRequest.Builder(presentationSpecs)
    }
    fun newPresentationSpecBuilder(minSize: Size, maxSize: Size): InlinePresentationSpec.Builder {
        return InlinePresentationSpec.Builder(minSize, maxSize)
    }
}
