package de.velveza.adaptkey

import de.velveza.adaptkey.dictionary.DictionaryAssetParser
import de.velveza.adaptkey.dictionary.DictionaryStore
import de.velveza.adaptkey.dictionary.DictionarySuggestionProvider
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.suggestion.ClipboardExtraction

/**
 * Function references on clipboard extraction and the dictionary, bundled into one
 * class; [kind] picks which one [invoke] runs on [receiver].
 */
class SuggestionFunction(
    private val kind: Int,
    private val receiver: Any,
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> (receiver as ClipboardExtraction).firstLine(value as CharSequence)
        1 -> (receiver as ClipboardExtraction).firstCode(value as CharSequence)
        2 -> DictionaryAssetParser.parseBigramLine(value as String)
        3 -> DictionaryAssetParser.parseWordLine(value as String)
        4 -> (receiver as DictionarySuggestionProvider).isKnownWord(value as String)
        5 -> {
            val word = value as String
            val entry = (receiver as DictionarySuggestionProvider).store.entryOf(word)
            // known word that is neither a noun nor a proper noun
            entry != null &&
                PartOfSpeech.NOUN !in entry.partsOfSpeech &&
                PartOfSpeech.PROPER_NOUN !in entry.partsOfSpeech
        }
        else -> (receiver as DictionaryStore).isKnownWord(value as String)
    }
}
