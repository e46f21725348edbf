package de.velveza.adaptkey.dictionary

import java.io.Reader

object DictionaryAssetParser {
    data class Bigram(
        val previousWord: String,
        val word: String,
        val count: Long,
    )

    /**
     * Lines stream lazily, so only one chunk of up to 20000 entries is built at a time; the last
     * may be smaller.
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

    /**
     * Unparseable lines are dropped, and the reader closes even if onChunk throws.
     */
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
}
