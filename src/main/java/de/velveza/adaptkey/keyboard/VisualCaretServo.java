package de.velveza.adaptkey.keyboard;

import java.util.LinkedHashMap;

/**
 * Visual-Caret Servo — state for steering the caret of a compose box: caret positions observed
 * per codepoint offset, the current observation and an offset still awaiting a report.
 */
public final class VisualCaretServo {

    /** One observation: [offset] codepoints left of the input cursor, whose
     *  caret renders at [x] on a text row spanning [top, bottom]. */
    public static final class Observation {
        public final int offset; public final float x; public final float top; public final float bottom;
        /**
         * Parameter order (x, top, bottom, offset) differs from field order; offset comes last.
         */
        public Observation(float x, float top, float bottom, int offset) {
            this.offset = offset; this.x = x; this.top = top; this.bottom = bottom;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Observation)) {
                return false;
            }
            Observation observation = (Observation) other;
            if (this.offset != observation.offset) {
                return false;
            }
            // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps
            // equals consistent with Float.hashCode.
            if (Float.compare(this.x, observation.x) != 0) {
                return false;
            }
            if (Float.compare(this.top, observation.top) != 0) {
                return false;
            }
            return Float.compare(this.bottom, observation.bottom) == 0;
        }

        @Override
        public final int hashCode() {
            // Combines offset, x, top and bottom in the same order equals compares them.
            int result = Integer.hashCode(this.offset) * 31;
            result = (Float.hashCode(this.x) + result) * 31;
            result = (Float.hashCode(this.top) + result) * 31;
            return Float.hashCode(this.bottom) + result;
        }

        @Override
        public final String toString() {
            return "Observation(offset=" + offset + ", x=" + x + ", top=" + top + ", bottom=" + bottom + ")";
        }
    }

    /**
     * Null until a caller assigns an observation.
     */
    public Observation current;

    /** Cursor offset awaiting confirmation by a later placement report. */
    public Integer pendingOffset;

    /** Vertical tolerance in pixels when classifying text rows. */
    public final float rowTolerancePx = 8f;
    /**
     * Iterates in insertion order; putting an existing key again replaces the value but keeps its
     * original position.
     */
    public final LinkedHashMap<Integer, Observation> observations = new LinkedHashMap<>();

    public VisualCaretServo() {
    }
}
