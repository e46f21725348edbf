package de.velveza.adaptkey.keyboard;

/**
 * Bottom-row weights; the emoji weight is fixed at 0.6 and not stored.
 */
public final class FundedBottomRow {
    public final float commaWeight;
    public final float periodWeight;

    public FundedBottomRow(float commaWeight, float periodWeight) {
        this.commaWeight = commaWeight;
        this.periodWeight = periodWeight;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FundedBottomRow)) {
            return false;
        }
        FundedBottomRow row = (FundedBottomRow) other;
        // The 0.6 comparison always holds, so only the comma and period weights decide equality.
        return Float.compare(this.commaWeight, row.commaWeight) == 0 && Float.compare(0.6f, 0.6f) == 0 && Float.compare(this.periodWeight, row.periodWeight) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.periodWeight) + (Float.hashCode(0.6f) + Float.hashCode(this.commaWeight) * 31) * 31;
    }

    public final String toString() {
        return "FundedBottomRow(commaWeight=" + this.commaWeight + ", emojiWeight=0.6, periodWeight=" + this.periodWeight + ")";
    }
}
