/*
 * PatternSeed groups the tap distribution shape, an immutable value of four doubles (spread and
 * mean offset per axis). Shape compares, hashes and prints by those four values, so two shapes
 * built from the same numbers act as one map key or set entry.
 */
package de.velveza.adaptkey.touch;

public final class PatternSeed {
    /** Tap distribution shape: standard deviations and mean offsets in X/Y. */
    public static final class Shape {

        /** Standard deviations of the tap positions in X and Y. */
        public final double stdDevX, stdDevY;

        /** Mean offsets in X and Y. */
        public final double meanDx;
        public final double meanDy;

        public Shape(double stdDevX, double stdDevY, double meanDx, double meanDy) {
            this.stdDevX = stdDevX;
            this.stdDevY = stdDevY;
            this.meanDx = meanDx;
            this.meanDy = meanDy;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Shape)) {
                return false;
            }
            Shape shape = (Shape) o;
            // Double.compare instead of == makes NaN equal to itself and tells 0.0 from -0.0,
            // which matches Double.hashCode, so shapes that are equal here also hash alike.
            if (Double.compare(stdDevX, shape.stdDevX) != 0) {
                return false;
            }
            if (Double.compare(stdDevY, shape.stdDevY) != 0) {
                return false;
            }
            if (Double.compare(meanDx, shape.meanDx) != 0) {
                return false;
            }
            return Double.compare(meanDy, shape.meanDy) == 0;
        }

        @Override
        public final int hashCode() {
            // Fields are folded in the same order as equals: each hash is added to the running
            // result, which is then multiplied by 31, so swapping two values changes the hash.
            int result = Double.hashCode(stdDevX) * 31;
            result = (Double.hashCode(stdDevY) + result) * 31;
            result = (Double.hashCode(meanDx) + result) * 31;
            return Double.hashCode(meanDy) + result;
        }

        @Override
        public final String toString() {
            return "Shape(stdDevX=" + stdDevX + ", stdDevY=" + stdDevY + ", meanDx=" + meanDx + ", meanDy=" + meanDy + ")";
        }
    }
}
