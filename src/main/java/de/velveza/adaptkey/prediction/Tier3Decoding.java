/*
 * Bundles two decoding limits as a value type whose equality, hashing and text form cover both
 * fields; the only constructor takes no arguments, so every instance carries 8 tokens and 3
 * candidates.
 */
package de.velveza.adaptkey.prediction;

/** Decoding parameters the runtime adapter applies per request. */
public final class Tier3Decoding {

    /**
     * Shared instance; it equals any freshly built instance because both fields are fixed.
     */
    public static final Tier3Decoding DEFAULT = new Tier3Decoding();

    /** Upper bound on tokens generated per candidate. */
    public final int maxNewTokens;

    /** How many candidates to draw. */
    public final int numCandidates;

    public Tier3Decoding() {
        this.maxNewTokens = 8;
        this.numCandidates = 3;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Tier3Decoding)) {
            return false;
        }
        Tier3Decoding decoding = (Tier3Decoding) other;
        if (this.maxNewTokens != decoding.maxNewTokens) {
            return false;
        }
        return this.numCandidates == decoding.numCandidates;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination: with 8 and 3 this gives 8*31+3 = 251.
        int result = Integer.hashCode(this.maxNewTokens);
        return (result * 31) + Integer.hashCode(this.numCandidates);
    }

    @Override
    public final String toString() {
        return "Tier3Decoding(maxNewTokens=" + maxNewTokens + ", numCandidates=" + numCandidates + ")";
    }
}
