package de.velveza.adaptkey

import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.dictionary.SqliteDictionaryStore
import de.velveza.adaptkey.dictionary.learn
import de.velveza.adaptkey.prediction.Tier3FamilyRequest
import de.velveza.adaptkey.prediction.Tier3FamilyResult
import de.velveza.adaptkey.prediction.Tier3Request
import de.velveza.adaptkey.prediction.Tier3Suggestion
import de.velveza.adaptkey.prediction.onnx.OnnxTier3Provider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Runs the provider on tools/make_tier3_test_model.py's table model and tokenizer. */
@RunWith(RobolectricTestRunner::class)
class OnnxTier3ProviderTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun installedProvider(): OnnxTier3Provider {
        val dir = File(context.filesDir, "tier3-model").apply { mkdirs() }
        for (name in listOf("model.onnx", "tokenizer.json")) {
            javaClass.getResourceAsStream("/tier3/$name")!!.use { File(dir, name).writeBytes(it.readBytes()) }
        }
        return OnnxTier3Provider(context)
    }

    @Test
    fun predictsTheWordsTheModelSteersToThatContinueThePrefix() {
        installedProvider().use { provider ->
            assertTrue(provider.isAvailable)
            // " ho" merges to "ho", which the model continues with "use", " hold", " hi", end.
            val result = provider.predict(Tier3Request("ho", "the", "the ho"))
            assertEquals(listOf(Tier3Suggestion("house", 1.0), Tier3Suggestion("hold", 0.5)), result.suggestions)
        }
    }

    @Test
    fun familyLookupKeepsOnlyKnownForms() {
        val store = SqliteDictionaryStore(context, "family-test.db")
        for (word in listOf("Haus", "Hauses", "Häuser")) store.learn(word, null, null)
        installedProvider().use { provider ->
            val result = provider.family(Tier3FamilyRequest("Häusern"), store)
            assertEquals(Tier3FamilyResult(PartOfSpeech.NOUN, "Haus", listOf("Haus", "Hauses", "Häuser")), result)
        }
        store.close()
    }

    @Test
    fun unavailableWithoutModel() {
        val provider = OnnxTier3Provider(context)
        assertFalse(provider.isAvailable)
        assertTrue(provider.predict(Tier3Request("ho", null, "ho")).suggestions.isEmpty())
    }
}
