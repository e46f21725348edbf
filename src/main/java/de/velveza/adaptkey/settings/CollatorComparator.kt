package de.velveza.adaptkey.settings

import de.velveza.adaptkey.credential.CredentialEntry
import de.velveza.adaptkey.dictionary.LearnedWordEntry

import java.text.Collator

/**
 * Compares blacklist words, credential values or learned words with a locale-aware collator.
 */
class CollatorComparator(
    private val comparator: Collator,
    private val kind: Int,
) : Comparator<Any> {
    /**
     * kind 0 compares Strings, 1 compares CredentialEntry values, and any other value compares
     * LearnedWordEntry words. Wrong argument types throw ClassCastException.
     */
    override fun compare(left: Any, right: Any): Int {
        when (kind) {
            0 -> {
                val s = left as String
                val s2 = right as String
                return comparator.compare(s, s2)
            }
            1 -> {
                val value = (left as CredentialEntry).value
                val value2 = (right as CredentialEntry).value
                return comparator.compare(value, value2)
            }
            else -> {
                val word = (left as LearnedWordEntry).word
                val word2 = (right as LearnedWordEntry).word
                return comparator.compare(word, word2)
            }
        }
    }
}
