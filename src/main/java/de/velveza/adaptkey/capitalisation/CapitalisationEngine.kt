package de.velveza.adaptkey.capitalisation

import de.velveza.adaptkey.dictionary.DictionaryStore
import de.velveza.adaptkey.dictionary.PartOfSpeech

/**
 * Picks the capitalisation of a completed word.
 *
 * Order (first match wins):
 * 1. CapsMode.CHARACTERS → the whole word uppercased.
 * 2. First segment without explicitFirstUpper, the typed word not an acronym itself:
 *    the stored dictionary spelling is used when that spelling is an acronym.
 * 3. explicitFirstUpper or CapsMode.WORDS → uppercase first.
 * 4. After a hyphen: uppercase first for noun-only proper nouns, or when the previous
 *    segment counts as capitalised — at sentence start the dictionary decides (noun or
 *    proper noun), mid-sentence its own first letter does.
 * 5. Not after a hyphen: uppercase first for a noun-only first segment with no
 *    previous word, or for a first segment at sentence start.
 * 6. Otherwise words of two or more characters that are entirely uppercase stay as they
 *    are; everything else gets its first letter lowercased.
 */
class CapitalisationEngine(
    val store: DictionaryStore,
    val casing: CasingRules,
) {
    fun capitalise(
        word: String,
        context: CapitalisationContext,
        sentenceStart: Boolean,
        firstSegment: Boolean,
        previousWord: String?,
    ): String {
        if (word.isEmpty()) return word
        if (context.capsMode == CapsMode.CHARACTERS) return casing.uppercaseAll(word)

        val explicitFirstUpper = context.explicitFirstUpper

        // Stored acronym spelling (rule 2).
        if (firstSegment && !explicitFirstUpper && !CapsModesFsm.isAcronym(word)) {
            val spelling = store.entryOf(word)?.word?.takeIf { CapsModesFsm.isAcronym(it) }
            if (spelling != null) return spelling
        }

        val partsOfSpeech = store.partsOfSpeech(word)
        val properNoun = PartOfSpeech.PROPER_NOUN in partsOfSpeech
        val purePartOfSpeech = partsOfSpeech.isNounOnly()

        if (explicitFirstUpper || context.capsMode == CapsMode.WORDS) {
            return casing.uppercaseFirst(word) // rule 3
        }

        val uppercase = if (context.afterHyphen) { // rule 4
            val previous = context.previousHyphenSegment
            when {
                properNoun && purePartOfSpeech -> true
                previous == null -> false
                context.previousHyphenSegmentAtSentenceStart -> {
                    // sentence start tells us nothing about the casing — dictionary decides
                    val previousParts = store.partsOfSpeech(previous)
                    PartOfSpeech.NOUN in previousParts || PartOfSpeech.PROPER_NOUN in previousParts
                }
                else -> previous.firstOrNull()?.isUpperCase() == true // mid-sentence: case is trustworthy
            }
        } else { // rule 5
            firstSegment && purePartOfSpeech && previousWord == null ||
                firstSegment && sentenceStart
        }

        return when {
            uppercase -> casing.uppercaseFirst(word)
            word.length >= 2 && word.all { it.isUpperCase() } -> word // rule 6
            else -> casing.lowercaseFirst(word)
        }
    }
}
