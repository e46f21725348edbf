/*
 * Value pair of a learned bigram or trigram count and its last-touched time, returned by
 * DictionaryStore's learned n-gram lookups.
 */
package de.velveza.adaptkey.dictionary;

public final class LearnedNgram {
    public final long count;

    public final long lastTouched;

    public LearnedNgram(long count, long lastTouched) {
        this.count = count;
        this.lastTouched = lastTouched;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LearnedNgram)) {
            return false;
        }
        LearnedNgram other = (LearnedNgram) o;
        return count == other.count && lastTouched == other.lastTouched;
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier scheme as LearnedFrequency, so the same two numbers hash alike in
        // both classes, though equals still tells them apart.
        return Long.hashCode(count) * 31 + Long.hashCode(lastTouched);
    }

    @Override
    public final String toString() {
        return "LearnedNgram(count=" + count + ", lastTouched=" + lastTouched + ")";
    }
}
