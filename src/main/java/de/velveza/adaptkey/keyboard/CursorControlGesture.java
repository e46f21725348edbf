/*
 * Declares the gesture's two stages, cursor and selection, and TargetPoint, an immutable x and y
 * pair with value equality.
 */
package de.velveza.adaptkey.keyboard;

public final class CursorControlGesture {
    public enum Stage {
        CURSOR,
        SELECTION,
    }

    public static final class TargetPoint {
        public final float x;
        public final float y;

        public TargetPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof TargetPoint)) {
                return false;
            }
            TargetPoint point = (TargetPoint) other;
            // Unlike ==, Float.compare treats NaN as equal to NaN and 0.0f as different from
            // -0.0f.
            return Float.compare(this.x, point.x) == 0 && Float.compare(this.y, point.y) == 0;
        }

        public final int hashCode() {
            // Matches equals: points equal by Float.compare get equal Float.hashCode values.
            return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
        }

        public final String toString() {
            return "TargetPoint(x=" + this.x + ", y=" + this.y + ")";
        }
    }
}
