package de.velveza.adaptkey.dictionary

/** The complete word a compound's rest stands for (itself or a close correction), or `null`. */
fun interface WordChecker {
    fun completeWord(rest: String): String?
}
