/*
 * Holds a fixed tap position with a weight, compared by value: two points are equal only when x, y
 * and weight all match, and equal points hash alike.
 */
package de.velveza.adaptkey.touch;

/**
 * A weighted tap position.
 */
public final class TapPoint {
    public final float x;
    public final float y;
    public final double weight;
    public TapPoint(float x, float y, double weight) { this.x = x; this.y = y; this.weight = weight; }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TapPoint)) {
            return false;
        }
        TapPoint point = (TapPoint) o;
        // Float.compare, unlike ==, treats NaN as equal to itself and keeps 0.0 apart from -0.0,
        // which agrees with the bit-based Float.hashCode below.
        if (Float.compare(x, point.x) != 0) {
            return false;
        }
        if (Float.compare(y, point.y) != 0) {
            return false;
        }
        return Double.compare(weight, point.weight) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(x) * 31;
        result = (Float.hashCode(y) + result) * 31;
        return Double.hashCode(weight) + result;
    }

    @Override
    public final String toString() {
        return "TapPoint(x=" + x + ", y=" + y + ", weight=" + weight + ")";
    }
}
