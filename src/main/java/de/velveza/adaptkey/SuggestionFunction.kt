package de.velveza.adaptkey

import de.velveza.adaptkey.dictionary.DictionaryAssetParser
import de.velveza.adaptkey.dictionary.DictionaryAssetParser.Bigram
import de.velveza.adaptkey.dictionary.DictionaryStore
import de.velveza.adaptkey.dictionary.DictionarySuggestionProvider
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.dictionary.WordEntry
import de.velveza.adaptkey.suggestion.ClipboardExtraction

/**
 * Function references on clipboard extraction and the dictionary, bundled into one
 * class; [classId] picks which one [invoke] runs on [receiver].
 */
class SuggestionFunction(
    private val classId: Int,
    private val receiver: Any,
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? = when (classId) {
        0 -> (receiver as ClipboardExtraction).firstLine(value as CharSequence)
        1 -> (receiver as ClipboardExtraction).firstCode(value as CharSequence)
        2 -> {
            val line = value as String
            receiver as DictionaryAssetParser
            parseBigram(line)
        }
        3 -> {
            val line = value as String
            receiver as DictionaryAssetParser
            parseWordEntry(line)
        }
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

    /** Parses a "first second count" line; null when blank or malformed. */
    private fun parseBigram(line: String): Bigram? {
        val trimmed = line.trimEnd('\r')
        if (trimmed.isBlank()) return null
        val parts = trimmed.split(*charArrayOf())
        if (parts.size < 3 || parts[0].isEmpty() || parts[1].isEmpty()) return null
        val count = parts[2].toLongOrNull() ?: return null
        return Bigram(parts[0], parts[1], count)
    }

    /**
     * Parses a "word count [parts of speech] [extra]" line; unknown part-of-speech tags
     * are skipped, an empty fourth field counts as missing.
     */
    private fun parseWordEntry(line: String): WordEntry? {
        val trimmed = line.trimEnd('\r')
        if (trimmed.isBlank()) return null
        val parts = trimmed.split(*charArrayOf())
        if (parts.size < 2 || parts[0].isEmpty()) return null
        val count = parts[1].toLongOrNull() ?: return null
        var partsOfSpeech: Set<PartOfSpeech> = emptySet()
        if (parts.size >= 3) {
            val tags = parts[2]
            if (!tags.isBlank()) {
                partsOfSpeech = tags.split(',')
                    .mapNotNull { runCatching { PartOfSpeech.valueOf(it.trim()) }.getOrNull() }
                    .toSet()
            }
        }
        val extra = if (parts.size >= 4) parts[3].ifEmpty { null } else null
        return WordEntry(parts[0], count, partsOfSpeech, extra)
    }
}
