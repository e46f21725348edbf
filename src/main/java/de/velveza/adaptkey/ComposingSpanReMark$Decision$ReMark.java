package de.velveza.adaptkey;

/** Decision to re-mark the composing span from start to end. */
public final class ComposingSpanReMark$Decision$ReMark extends androidx.tracing.Trace {
    public final int start;

    public final int end;

    public ComposingSpanReMark$Decision$ReMark(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Two decisions are equal when both bounds match, whichever instance holds them.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof de.velveza.adaptkey.ComposingSpanReMark$Decision$ReMark)) return false;
        de.velveza.adaptkey.ComposingSpanReMark$Decision$ReMark other = (de.velveza.adaptkey.ComposingSpanReMark$Decision$ReMark) o;
        return this.start == other.start && this.end == other.end;
    }

    /**
     * Example: start=2, end=5 gives 2*31+5 = 67. Swapping the bounds gives 5*31+2 = 157, so the
     * order matters.
     */
    @Override
    public final int hashCode() {
        return Integer.hashCode(this.end) + (Integer.hashCode(this.start) * 31);
    }

    @Override
    public final String toString() {
        return "ReMark(start=" + this.start + ", end=" + this.end + ")";
    }
}
