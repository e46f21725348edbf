/*
 * Holds a glide's points together with their total path length, computed once at construction.
 */
package de.velveza.adaptkey.glide;

import java.util.ArrayList;

public final class GlideTrace {
    public final ArrayList<GlidePoint> points;
    public final double arcLength;

    public GlideTrace(ArrayList<GlidePoint> points) {
        this.points = points;
        int size = points.size();
        double length = 0.0;
        // Sums the straight distances between consecutive points, so fewer than two points give 0.
        // The list is stored as given, and since arcLength is final, later edits to the list leave
        // it stale.
        for (int i = 1; i < size; i++) {
            length += this.points.get(i - 1).distanceTo(this.points.get(i));
        }
        this.arcLength = length;
    }
}
