package de.velveza.adaptkey

import de.velveza.adaptkey.prediction.Tier3Request
import de.velveza.adaptkey.prediction.onnx.OnnxTier3Provider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The provider without an imported model; AdaptKeyServiceTier3Test runs it on the test model through the service. */
@RunWith(RobolectricTestRunner::class)
class OnnxTier3ProviderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun unavailableWithoutModel() {
        val provider = OnnxTier3Provider(context)
        assertFalse(provider.isAvailable)
        assertTrue(provider.predict(Tier3Request("ho", null, "ho")).suggestions.isEmpty())
    }
}
