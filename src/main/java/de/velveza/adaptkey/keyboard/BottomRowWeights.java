/*
 * Holds the comma and period widths of the letters' bottom row after the emoji key has taken its
 * share of them. Equality compares only the two stored floats, while hashCode and toString also
 * fold in the fixed 0.6.
 */
package de.velveza.adaptkey.keyboard;

/**
 * Bottom-row weights; the emoji weight is fixed at 0.6 and not stored.
 */
public final class BottomRowWeights {
    public final float commaWeight;
    public final float periodWeight;

    public BottomRowWeights(float commaWeight, float periodWeight) {
        this.commaWeight = commaWeight;
        this.periodWeight = periodWeight;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BottomRowWeights)) {
            return false;
        }
        BottomRowWeights row = (BottomRowWeights) other;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, so equals agrees
        // with Float.hashCode on those values.
        return Float.compare(this.commaWeight, row.commaWeight) == 0 && Float.compare(this.periodWeight, row.periodWeight) == 0;
    }

    public final int hashCode() {
        // The hash is 31 * (31 * hash(comma) + hash(0.6)) + hash(period); the 0.6 term is the same
        // for every instance, so equal objects still hash alike.
        return Float.hashCode(this.periodWeight) + (Float.hashCode(0.6f) + Float.hashCode(this.commaWeight) * 31) * 31;
    }

    public final String toString() {
        return "BottomRowWeights(commaWeight=" + this.commaWeight + ", emojiWeight=0.6, periodWeight=" + this.periodWeight + ")";
    }
}
