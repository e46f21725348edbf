package de.velveza.adaptkey.prediction;

import androidx.annotation.NonNull;

/**
 * Adapter into the LLM prediction tier.
 *
 * The default provider is [NoopTier3Provider].
 */
public interface Tier3Provider {

    /** `true` if the prediction runtime is ready. */
    boolean isAvailable();

    /**
     * Asks Tier3 for candidates for the given [request].
     */
    @NonNull
    Tier3Result predict(@NonNull Tier3Request request);
}
