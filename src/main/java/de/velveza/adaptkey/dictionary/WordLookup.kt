package de.velveza.adaptkey.dictionary

/** Whether a candidate first part of a compound is a word the split may use. */
fun interface WordLookup {
    fun isKnown(word: String): Boolean
}
