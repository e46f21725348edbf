/*
 * Starts the keyboard, copies a small test model from the test resources into the app's files and
 * announces it through EngineSync, then checks how the model's words mix with the dictionary's.
 * importedModel must run first in each test, since the assertions need the provider to have the
 * model. The tests cover when a model word may join the bar, that learning a word records its
 * lemma, and that removing the model through its settings screen leaves plain typing and
 * correction working.
 */
package de.velveza.adaptkey

import android.widget.Button
import de.velveza.adaptkey.dictionary.learn
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.settings.EngineSync
import de.velveza.adaptkey.settings.Tier3ModelActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The service with tools/make_tier3_test_model.py's model, which continues "…ho" with "use hold hi". */
@RunWith(RobolectricTestRunner::class)
class AdaptKeyServiceTier3Test {
    private val context = RuntimeEnvironment.getApplication()
    private val ImeHarness.words get() = service.suggestionBar!!.words
    private val ImeHarness.store get() = service.engines.getValue(Language.ENGLISH).store

    /** A running keyboard, then the test model imported and announced as Tier3ModelActivity does. */
    private fun importedModel(): ImeHarness {
        val ime = ImeHarness()
        // The model files go into the tier3-model directory under the app's files, with the names
        // model.onnx and tokenizer.json.
        val dir = File(context.filesDir, "tier3-model").apply { mkdirs() }
        for (name in listOf("model.onnx", "tokenizer.json")) {
            // The `!!` fails fast if a resource is missing; `use` closes each stream after its
            // bytes are written.
            javaClass.getResourceAsStream("/tier3/$name")!!.use { File(dir, name).writeBytes(it.readBytes()) }
        }
        // Sync runs only after both files are written, so the engines see a complete model.
        EngineSync.sync(context)
        ime.settle()
        return ime
    }

    @Test
    fun aTier3WordJoinsTheBarOnlyWhileTier1IsUnsure() {
        val ime = importedModel()
        // Learning "khoi" makes it the only Tier 1 candidate for "kho", while "vho" leaves Tier 1
        // unsure, so the model's continuation "use" yields "vhouse".
        ime.store.learn("khoi", null, null)
        ime.type("the vho")
        ime.settle()
        assertTrue("vhouse" in ime.words)
        // The learned word is Tier 1's only candidate: confidence 1 is above the threshold.
        ime.type(" kho")
        ime.settle()
        assertEquals(listOf("khoi"), ime.words)
    }

    @Test
    fun aNewlyLearnedWordsFamilyIsLearnedWithItsLemma() {
        val ime = importedModel()
        // "Hauses" is learned first; committing another word afterwards is what the lemma check
        // for "Hauses" follows.
        ime.store.learn("Hauses", null, null)
        ime.type("zyxw ")
        ime.settle()
        assertEquals("haus", ime.store.entryOf("Hauses")?.lemma)
    }

    @Test
    fun removingTheModelDetachesTheProviderAndTypingGoesOn() {
        val ime = importedModel()
        assertTrue(ime.service.tier3.provider.isAvailable)
        // Clicking the remove button in the settings activity detaches the provider from the
        // running service after settling.
        Robolectric.buildActivity(Tier3ModelActivity::class.java).setup().get()
            .findViewById<Button>(R.id.tier3_remove).performClick()
        ime.settle()
        assertFalse(ime.service.tier3.provider.isAvailable)
        // Typing still capitalises and corrects with the dictionary alone.
        ime.type("the hous is ")
        assertEquals("The house is ", ime.edit.text.toString())
    }
}
