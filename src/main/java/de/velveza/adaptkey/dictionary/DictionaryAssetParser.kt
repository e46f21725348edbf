/*
 * Streams tab-separated dictionary assets line by line, turns each valid line into a bigram or
 * word record, and hands the records to the caller in batches of up to 20000. Blank or malformed
 * lines are skipped instead of failing the load. The reader is closed when iteration ends.
 */
package de.velveza.adaptkey.dictionary

import java.io.Reader

object DictionaryAssetParser {
    data class Bigram(
        val previousWord: String,
        val word: String,
        val count: Long,
    )

    /**
     * The last chunk may hold fewer than 20000 entries, and onChunk is never called if no line
     * parses. The reader is closed even if onChunk throws.
     */
    fun forEachBigramChunk(reader: Reader, onChunk: (List<Bigram>) -> Unit) {
        reader.use { input ->
            input.useLines { lines ->
                lines
                    .mapNotNull(::parseBigramLine)
                    .chunked(20000)
                    .forEach(onChunk)
            }
        }
    }

    fun forEachWordChunk(reader: Reader, onChunk: (List<WordEntry>) -> Unit) {
        reader.use { input ->
            input.useLines { lines ->
                lines
                    .mapNotNull(::parseWordLine)
                    .chunked(20000)
                    .forEach(onChunk)
            }
        }
    }

    /** Parses a "first second count" line; null when blank or malformed. */
    fun parseBigramLine(line: String): Bigram? {
        val trimmed = line.trimEnd('\r')
        if (trimmed.isBlank()) return null
        val parts = trimmed.split('\t')
        // Fields after the third are ignored. A line without a tab yields one part and is
        // rejected.
        if (parts.size < 3 || parts[0].isEmpty() || parts[1].isEmpty()) return null
        val count = parts[2].toLongOrNull() ?: return null
        return Bigram(parts[0], parts[1], count)
    }

    /**
     * Parses a "word count [parts of speech] [extra]" line; unknown part-of-speech tags
     * are skipped, an empty fourth field counts as missing.
     */
    fun parseWordLine(line: String): WordEntry? {
        val trimmed = line.trimEnd('\r')
        if (trimmed.isBlank()) return null
        val parts = trimmed.split('\t')
        if (parts.size < 2 || parts[0].isEmpty()) return null
        val count = parts[1].toLongOrNull() ?: return null
        var partsOfSpeech: Set<PartOfSpeech> = emptySet()
        if (parts.size >= 3) {
            val tags = parts[2]
            if (!tags.isBlank()) {
                // For example, tags "X, Y" split into "X" and " Y", each is trimmed, and a tag is
                // kept only if valueOf finds an exact enum name.
                partsOfSpeech = tags.split(',')
                    .mapNotNull { runCatching { PartOfSpeech.valueOf(it.trim()) }.getOrNull() }
                    .toSet()
            }
        }
        val extra = if (parts.size >= 4) parts[3].ifEmpty { null } else null
        return WordEntry(parts[0], count, partsOfSpeech, extra)
    }
}
