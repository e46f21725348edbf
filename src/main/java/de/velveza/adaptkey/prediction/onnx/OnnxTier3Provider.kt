package de.velveza.adaptkey.prediction.onnx

import android.content.Context

import de.velveza.adaptkey.dictionary.DictionaryStore
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.prediction.Tier3Decoding
import de.velveza.adaptkey.prediction.Tier3FamilyRequest
import de.velveza.adaptkey.prediction.Tier3FamilyResponseParser
import de.velveza.adaptkey.prediction.Tier3FamilyResult
import de.velveza.adaptkey.prediction.Tier3Provider
import de.velveza.adaptkey.prediction.Tier3Request
import de.velveza.adaptkey.prediction.Tier3ResponseParser
import de.velveza.adaptkey.prediction.Tier3Result
import de.velveza.adaptkey.prediction.Tier3Suggestion

import java.io.File
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Tier-3 provider backed by the imported model in `filesDir/tier3-model/`, run through
 * [OnnxCausalLmSession] with a byte-level BPE tokenizer.
 *
 * The model and the tokenizer (`tokenizer.json` beside the model, else `tier3-model/tokenizer.json`
 * in the assets) open on first use, so the first call belongs on a worker thread. A provider that
 * failed to open, or was closed, stays unavailable.
 */
class OnnxTier3Provider(private val context: Context) : Tier3Provider, AutoCloseable {
    private var opened = false
    private var session: OnnxCausalLmSession? = null
    private var tokenizer: Tokenizer? = null

    @Synchronized
    override fun isAvailable(): Boolean {
        if (!opened) {
            opened = true
            val dir = File(context.filesDir, "tier3-model")
            runCatching {
                val local = File(dir, "tokenizer.json")
                val json = if (local.isFile) local.readText()
                    else context.assets.open("tier3-model/tokenizer.json").use { it.reader().readText() }
                val loaded = Tokenizer(JSONObject(json))
                session = OnnxCausalLmSession(File(dir, "model.onnx").path)
                tokenizer = loaded
            }
        }
        return session != null
    }

    /**
     * The prompt is the sentence ending in the typed word; the typed word plus the greedy
     * continuation is split into words, and those longer than the typed word that start with it
     * become the candidates, with confidence 1, 1/2, 1/3...
     */
    @Synchronized
    override fun predict(request: Tier3Request): Tier3Result {
        val input = request.input
        val sentence = request.sentence
        val prompt = (if (sentence.endsWith(input)) sentence else "$sentence $input").trimEnd()
        val text = input + (generate(prompt, Tier3Decoding.DEFAULT.maxNewTokens) ?: return Tier3Result.EMPTY)
        val words = Tier3ResponseParser.NON_LETTER.split(text)
            .filter { it.length > input.length && it.startsWith(input, ignoreCase = true) }
            .distinct()
            .take(Tier3Decoding.DEFAULT.numCandidates)
        return Tier3Result(words.mapIndexed { i, word -> Tier3Suggestion(word, 1.0 / (i + 1)) })
    }

    /**
     * Asks for the word's lemma, word class and forms after one worked example; only forms that
     * [store] knows join the family.
     */
    @Synchronized
    fun family(request: Tier3FamilyRequest, store: DictionaryStore): Tier3FamilyResult {
        val prompt = FAMILY_EXAMPLE + "Wort: ${request.word}\nSatz: ${request.sentence}\nGRUNDFORM ="
        val text = "GRUNDFORM =" + (generate(prompt, FAMILY_MAX_NEW_TOKENS) ?: return Tier3FamilyResult.EMPTY)
        val lemma = Tier3FamilyResponseParser.LEMMA_PATTERN.find(text)?.groupValues?.get(1)?.trim().orEmpty()
        val category = Tier3FamilyResponseParser.CATEGORY_PATTERN.find(text)?.groupValues?.get(1)?.let {
            when (it.lowercase(Locale.ROOT)) {
                "substantiv", "nomen" -> PartOfSpeech.NOUN
                "verb" -> PartOfSpeech.VERB
                "adjektiv" -> PartOfSpeech.ADJECTIVE
                "präposition" -> PartOfSpeech.PREPOSITION
                "eigenname" -> PartOfSpeech.PROPER_NOUN
                else -> PartOfSpeech.OTHER
            }
        }
        val forms = Tier3FamilyResponseParser.FORMS_PATTERN.find(text)?.groupValues?.get(1).orEmpty()
        val family = Tier3ResponseParser.NON_LETTER.split(forms)
            .filter { it.isNotEmpty() && store.isKnownWord(it.lowercase(Locale.ROOT)) }
            .distinct()
        return Tier3FamilyResult(category, lemma, family)
    }

    @Synchronized
    override fun close() {
        session?.close()
        session = null
    }

    /** The decoded greedy continuation of [prompt], or null when unavailable or the prompt is empty. */
    private fun generate(prompt: String, maxNewTokens: Int): String? {
        if (!isAvailable()) return null
        val tokenizer = tokenizer!!
        val ids = tokenizer.encode(prompt)
        if (ids.isEmpty()) return null
        return tokenizer.decode(session!!.generate(ids, maxNewTokens, tokenizer.stopIds))
    }

    /** Byte-level BPE over [ByteLevel]'s chars, read from a `tokenizer.json`. */
    private class Tokenizer(json: JSONObject) {
        val vocab = HashMap<String, Int>()
        val tokens = HashMap<Int, String>()
        val ranks = HashMap<String, Int>()
        val stopIds = HashSet<Int>()

        init {
            val model = json.getJSONObject("model")
            val entries = model.getJSONObject("vocab")
            for (token in entries.keys()) vocab[token] = entries.getInt(token)
            val merges = model.getJSONArray("merges")
            // A merge is "a b" or, in newer files, ["a", "b"].
            for (i in 0 until merges.length()) {
                val merge = merges.get(i)
                ranks[if (merge is JSONArray) merge.getString(0) + " " + merge.getString(1) else merge as String] = i
            }
            // Special tokens such as <|endoftext|> end the generation.
            val added = json.optJSONArray("added_tokens") ?: JSONArray()
            for (i in 0 until added.length()) {
                val token = added.getJSONObject(i)
                if (token.optBoolean("special")) stopIds += token.getInt("id")
            }
            for ((token, id) in vocab) tokens[id] = token
        }

        fun encode(text: String): IntArray {
            val ids = ArrayList<Int>()
            for (piece in PRETOKEN.findAll(text)) {
                val parts = piece.value.toByteArray().mapTo(ArrayList()) { ByteLevel.byteToChar[it.toInt() and 0xFF].toString() }
                // Merge the lowest-ranked adjacent pair until no pair has a rank.
                while (true) {
                    val best = (0 until parts.size - 1).minByOrNull { ranks[parts[it] + " " + parts[it + 1]] ?: Int.MAX_VALUE }
                    if (best == null || ranks[parts[best] + " " + parts[best + 1]] == null) break
                    parts[best] = parts[best] + parts.removeAt(best + 1)
                }
                parts.mapNotNullTo(ids) { vocab[it] }
            }
            return ids.toIntArray()
        }

        fun decode(ids: IntArray): String {
            val bytes = ids.filter { it !in stopIds }
                .flatMap { (tokens[it] ?: "").toList() }
                .mapNotNull { ByteLevel.charToByte[it]?.toByte() }
            return String(bytes.toByteArray())
        }
    }

    companion object {
        /** Room for a lemma, a word class and a line of forms. */
        const val FAMILY_MAX_NEW_TOKENS = 48

        private const val FAMILY_EXAMPLE =
            "Wort: Häuser\nSatz: Die Häuser sind alt.\nGRUNDFORM = Haus\nWORTART = Substantiv\n" +
                "FORMEN = Haus, Hauses, Häuser, Häusern\n\n"

        /** GPT-2's pre-tokenizer: BPE merges stay inside these pieces. */
        private val PRETOKEN = Regex("""'s|'t|'re|'ve|'m|'ll|'d| ?\p{L}+| ?\p{N}+| ?[^\s\p{L}\p{N}]+|\s+(?!\S)|\s+""")
    }
}
