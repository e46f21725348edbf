/*
 * Value pair of a word's learned frequency and last-touched time, as
 * DictionaryStore.learnedFrequencyOf returns it, compared and hashed by both fields.
 */
package de.velveza.adaptkey.dictionary;

/**
 * A learned frequency and when it was last touched.
 */
public final class LearnedFrequency {
    public final long frequency;

    public final long lastTouched;

    public LearnedFrequency(long frequency, long lastTouched) {
        this.frequency = frequency;
        this.lastTouched = lastTouched;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LearnedFrequency)) {
            return false;
        }
        LearnedFrequency other = (LearnedFrequency) o;
        // Equal only when both numbers match; a LearnedNgram with the same numbers is still not
        // equal, since the type check fails.
        return frequency == other.frequency && lastTouched == other.lastTouched;
    }

    @Override
    public final int hashCode() {
        // Mixes both fields, so objects that are equal get equal hashes.
        return Long.hashCode(frequency) * 31 + Long.hashCode(lastTouched);
    }

    @Override
    public final String toString() {
        return "LearnedFrequency(frequency=" + frequency + ", lastTouched=" + lastTouched + ")";
    }
}
