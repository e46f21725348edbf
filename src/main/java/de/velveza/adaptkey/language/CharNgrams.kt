package de.velveza.adaptkey.language

import android.content.Context
import android.content.SharedPreferences
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Character 2/3-grams over the letters of a small trailing word window, and the [CharNgramProfile]
 * artifacts they are compared against.
 */
internal object CharNgrams {
    val NGRAM_SIZES: IntArray = intArrayOf(2, 3)

    /** The last [n] whitespace-separated words of the running text — the language window we profile over. */
    fun lastWords(n: Int, runningText: String): String {
        if (n <= 0) {
            return ""
        }
        // Trimming and dropping empties keeps leading or trailing whitespace from producing empty
        // words; blank text returns "".
        val words: List<String> = runningText.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) {
            return ""
        }
        // The window is clamped, so fewer than n words returns all of them: n=3 on "a b" gives "a
        // b".
        return words.subList(maxOf(0, words.size - n), words.size).joinToString(" ")
    }

    /**
     * The ranked (most-frequent-first) top-[topR] character 2/3-grams for [text] — the sample-side
     * counterpart of a [CharNgramProfile], sharing the same tokenization + grams + rank order so the
     * two can be compared by rank distance. Letters only; a " "-separator between words and at both ends.
     * Ties in frequency are ordered by the gram itself.
     */
    fun rankedProfile(topR: Int, text: String): List<String> {
        // Letters + a single " " word separator.
        val tokenized = StringBuilder(text.length + 2)
        // Any run of non-letters collapses to one space: "Hi, you!" becomes "hi you ".
        var lastWasSeparator = false
        for (c in text.lowercase()) {
            if (c.isLetter()) {
                tokenized.append(c)
                lastWasSeparator = false
            } else if (!lastWasSeparator) {
                tokenized.append(' ')
                lastWasSeparator = true
            }
        }

        val trimmed = tokenized.toString().trim()
        // Padding marks word edges. Text without letters becomes " ", which is shorter than every
        // gram size and so yields no grams.
        val padded = if (trimmed.isEmpty()) " " else " $trimmed "
        val counts: MutableMap<String, Int> = HashMap<String, Int>()
        for (n in NGRAM_SIZES) {
            // For " hi " this yields " h", "hi", "i " and then " hi", "hi ".
            for (i in 0..(padded.length - n)) {
                val g = padded.substring(i, i + n)
                counts.put(g, (counts.get(g) ?: 0) + 1)
            }
        }
        // Breaking ties by key makes the order independent of HashMap iteration order.
        val sorted = counts.entries.sortedWith(
            compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key }
        )
        return sorted.subList(0, minOf(topR, sorted.size)).map { it.key }
    }

    /** Share of the letters in [text] that are Greek (Greek and Coptic or Greek Extended blocks). */
    fun greekFraction(text: String): Double {
        var letters = 0
        var greek = 0
        for (c in text) {
            if (!c.isLetter()) {
                continue
            }
            letters++
            if (c.code in 0x0370..0x03FF || c.code in 0x1F00..0x1FFF) {
                if (c.isLetter()) {
                    greek++
                }
            }
        }
        // Text with no letters gives 0.0 rather than NaN.
        return if (letters == 0) 0.0 else greek.toDouble() / letters
    }

    /**
     * Parses a profile artifact: one "code<TAB>gram" line per gram, most frequent first per language.
     * Lines without a code or gram, and lines with an unknown code, are skipped.
     */
    fun parse(text: String): Map<Language, CharNgramProfile> {
        val grams = LinkedHashMap<Language, MutableList<String>>()
        for (line in text.lineSequence().map { it.trimEnd('\r') }) {
            val tab = line.indexOf('\t')
            // Requires a non-empty code and a non-empty gram. Only the first tab splits, so the
            // gram keeps any later tabs.
            if (tab > 0 && tab != line.length - 1) {
                val language = Language.fromCode(line.substring(0, tab)) ?: continue
                grams.getOrPut(language) { ArrayList() }.add(line.substring(tab + 1))
            }
        }
        // LinkedHashMap keeps languages in order of first appearance in the artifact.
        return grams.mapValues { (language, ordered) -> CharNgramProfile(language, ordered) }
    }

    /** English first, then the installed languages in declaration order. */
    fun languages(installed: Set<Language>): List<Language> =
        listOf(Language.ENGLISH) + Language.entries.filter { it in installed && it != Language.ENGLISH }

    // --- installed-language persistence ---

    fun installedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("adaptkey_installed_languages", Context.MODE_PRIVATE)

    /** Languages installed beyond English (English is always present). */
    fun loadInstalled(context: Context): Set<Language> =
        (installedPrefs(context).getStringSet("installed", emptySet<String>()) ?: emptySet())
            .mapNotNull { name -> Language.entries.firstOrNull { it.name == name } }
            .filterNot { it == Language.ENGLISH }
            .toSet()

    fun saveInstalled(context: Context, languages: Set<Language>) {
        installedPrefs(context).edit().putStringSet("installed", languages.map { it.name }.toSet()).apply()
    }

    /**
     * The installed manifest version per language. A language without a recorded version counts as
     * the initial version (1).
     */
    fun installedVersion(context: Context, language: Language): Int =
        installedPrefs(context).getInt("version_${language.name}", 1)

    /** Record that [language]'s current/updated model is installed at [version]. */
    fun addInstalled(context: Context, language: Language, version: Int) {
        // Adding English is harmless because loadInstalled filters it out again.
        saveInstalled(context, loadInstalled(context) + language)
        installedPrefs(context).edit().putInt("version_${language.name}", version).apply()
    }
}
