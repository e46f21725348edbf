package de.velveza.adaptkey.glide

/** Key centers of a layout, for nearest-key lookup. */
class GlideKeyGeometry(
    val centers: LinkedHashMap<Char, GlidePoint>,
    minKeyPitchPx: Double?,
) {
    /** The given key pitch, or else the smallest distance between any two key centers. */
    val minKeyPitch: Double = minKeyPitchPx ?: centers.values.toList()
        .let { keys ->
            var minimum = Double.MAX_VALUE
            // Checks every pair once; with fewer than two centres the result stays
            // Double.MAX_VALUE.
            for (i in keys.indices) for (j in i + 1 until keys.size) {
                minimum = minOf(minimum, keys[i].distanceTo(keys[j]))
            }
            minimum
        }

    /**
     * Null only for an empty map; on a tie the first key in insertion order wins.
     */
    fun nearestKey(p: GlidePoint): Char? =
        centers.minByOrNull { p.distanceTo(it.value) }?.key
}
