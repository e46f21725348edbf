package de.velveza.adaptkey;

public final class ComposingSpanReMark {
    /**
     * What to do when the editor reports no composing span while the service still composes
     * {@code composing}, ending at the cursor: nothing when there is no word; re-mark it when the
     * text before the cursor still ends with it; otherwise, or when the editor cannot tell,
     * the span cannot be verified and the word is let go.
     */
    public static Decision decide(CharSequence composing, CharSequence textBeforeCursor, int cursor) {
        if (composing.length() == 0) return Decision.NothingToDo.INSTANCE;
        if (textBeforeCursor == null || cursor < composing.length()
                || !textBeforeCursor.toString().endsWith(composing.toString())) {
            return Decision.Unverifiable.INSTANCE;
        }
        return new Decision.ReMark(cursor - composing.length(), cursor);
    }

    /** What to do with a composing span that the editor may have lost. */
    public abstract static class Decision {
        /** Decision that the composing span needs no change. */
        public static final class NothingToDo extends Decision {
            /**
             * Shared instance. There are no fields, and equality is inherited identity, so compare against
             * this instance.
             */
            public static final NothingToDo INSTANCE = new NothingToDo();
        }

        /** Decision to re-mark the composing span from start to end. */
        public static final class ReMark extends Decision {
            public final int start;

            public final int end;

            public ReMark(int start, int end) {
                this.start = start;
                this.end = end;
            }

            /**
             * Two decisions are equal when both bounds match, whichever instance holds them.
             */
            @Override
            public final boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof ReMark)) return false;
                ReMark other = (ReMark) o;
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

        /** Decision that the composing span cannot be verified. */
        public static final class Unverifiable extends Decision {
            /**
             * Shared instance. There are no fields, and equality is inherited identity, so compare against
             * this instance.
             */
            public static final Unverifiable INSTANCE = new Unverifiable();
        }
    }
}
