/*
 * Splits the navigation bar's height into the inset the keyboard keeps and the part it can reclaim
 * from the gesture zone. compute returns both numbers as a Result, and Result compares, hashes and
 * prints by those two values.
 */
package de.velveza.adaptkey.keyboard;

public final class BottomInsetPolicy {
    /**
     * The bottom inset the input view keeps above the navigation bar's [navigationBarPx]: with
     * gesture navigation the whole inset is gesture zone, which RECLAIM_GESTURE_ZONE gives to the keys.
     */
    public static Result compute(int navigationBarPx, NavigationMode mode, BottomInsetMode insetMode) {
        // Only gesture navigation makes any of the bar reclaimable. With any other mode this is 0,
        // so both inset modes keep the full bar.
        int reclaimable = mode == NavigationMode.GESTURAL ? navigationBarPx : 0;
        // Example: a 48 px gestural bar gives a total of 0 under RECLAIM_GESTURE_ZONE and 48 under
        // DEFAULT, with 48 reclaimable in both.
        int total = insetMode == BottomInsetMode.RECLAIM_GESTURE_ZONE ? navigationBarPx - reclaimable : navigationBarPx;
        return new Result(total, reclaimable);
    }

    public static final class Result {
        public final int totalPx;
        public final int reclaimableGestureZonePx;

        public Result(int totalPx, int reclaimableGestureZonePx) {
            this.totalPx = totalPx;
            this.reclaimableGestureZonePx = reclaimableGestureZonePx;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Result)) {
                return false;
            }
            Result result = (Result) other;
            return this.totalPx == result.totalPx && this.reclaimableGestureZonePx == result.reclaimableGestureZonePx;
        }

        public final int hashCode() {
            return Integer.hashCode(this.reclaimableGestureZonePx) + (Integer.hashCode(this.totalPx) * 31);
        }

        public final String toString() {
            return "Result(totalPx=" + this.totalPx + ", reclaimableGestureZonePx=" + this.reclaimableGestureZonePx + ")";
        }
    }
}
