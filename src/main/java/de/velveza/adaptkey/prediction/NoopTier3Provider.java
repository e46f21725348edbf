package de.velveza.adaptkey.prediction;

import androidx.annotation.NonNull;

/** Default provider without a prediction runtime: reports unavailable and predicts nothing. */
public final class NoopTier3Provider implements Tier3Provider {

    /**
     * Holds no state, so this one shared instance is enough.
     */
    public static final NoopTier3Provider INSTANCE = new NoopTier3Provider();

    @Override
    public boolean isAvailable() {
        return false;
    }

    @NonNull
    @Override
    public Tier3Result predict(@NonNull Tier3Request request) {
        // Ignores the request and always answers with the shared empty result.
        return Tier3Result.EMPTY;
    }
}
