package de.velveza.adaptkey.glide

import kotlin.math.sqrt

/** A position on the keyboard, such as a finger sample or a key center. */
data class GlidePoint(val x: Double, val y: Double) {
    /**
     * Plain Euclidean distance, the same in both directions.
     */
    fun distanceTo(other: GlidePoint): Double {
        val dx = x - other.x
        val dy = y - other.y
        return sqrt(dy * dy + dx * dx)
    }
}
