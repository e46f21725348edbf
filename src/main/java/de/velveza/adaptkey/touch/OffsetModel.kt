package de.velveza.adaptkey.touch

/**
 * The learned touch offsets: per key id, the statistics of where taps land relative to the key
 * centre.
 */
class OffsetModel {
    /**
     * Running statistics of one key's tap offsets: [count] taps with mean offset ([meanDx],
     * [meanDy]) and summed squared deviations ([m2Dx], [m2Dy]); the mean touch size over
     * [sizeCount] samples; and the summed tap weights.
     */
    data class Stat(
        var count: Long,
        var meanDx: Double,
        var meanDy: Double,
        var m2Dx: Double,
        var m2Dy: Double,
        var sizeCount: Long = 0L,
        var meanSize: Double = 0.0,
        var weightSum: Double = count.toDouble(),
    )

    /** A key the model can be seeded for: its id, centre and half extents. */
    data class Candidate(
        val id: String,
        val centerX: Float,
        val centerY: Float,
        val halfWidth: Float,
        val halfHeight: Float,
    )

    private val statsById = HashMap<String, Stat>()

    val stats: Map<String, Stat>
        get() = statsById

    /** Replaces every statistic with [stats]. */
    fun restore(stats: Map<String, Stat>) {
        statsById.clear()
        statsById.putAll(stats)
    }

    /**
     * Records a tap [dx], [dy] from the centre of key [id] with [weight]: a weighted running mean
     * and weighted sums of squared deviations.
     */
    fun record(id: String, dx: Double, dy: Double, weight: Double) {
        val stat = statsById.getOrPut(id) { Stat(0L, 0.0, 0.0, 0.0, 0.0) }
        stat.count++
        stat.weightSum += weight
        val deltaX = dx - stat.meanDx
        val deltaY = dy - stat.meanDy
        stat.meanDx += deltaX * weight / stat.weightSum
        stat.meanDy += deltaY * weight / stat.weightSum
        stat.m2Dx += weight * deltaX * (dx - stat.meanDx)
        stat.m2Dy += weight * deltaY * (dy - stat.meanDy)
    }

    /**
     * Takes back a tap [record]ed with these values: the running update with the weight negated;
     * a key left without taps is dropped.
     */
    fun takeBack(id: String, dx: Double, dy: Double, weight: Double) {
        val stat = statsById[id] ?: return
        if (stat.count <= 1L || stat.weightSum <= weight) {
            statsById.remove(id)
            return
        }
        stat.count--
        stat.weightSum -= weight
        val deltaX = dx - stat.meanDx
        val deltaY = dy - stat.meanDy
        stat.meanDx -= deltaX * weight / stat.weightSum
        stat.meanDy -= deltaY * weight / stat.weightSum
        stat.m2Dx -= weight * deltaX * (dx - stat.meanDx)
        stat.m2Dy -= weight * deltaY * (dy - stat.meanDy)
    }

    /**
     * The mean offset of key [id] as (dx, dy), each capped to the given distances left/right and
     * up/down; (0, 0) for a key without taps.
     */
    fun cappedMeanOffset(id: String, maxLeft: Double, maxRight: Double, maxUp: Double, maxDown: Double): Pair<Double, Double> {
        val stat = statsById[id] ?: return Pair(0.0, 0.0)
        return Pair(stat.meanDx.coerceIn(-maxLeft, maxRight), stat.meanDy.coerceIn(-maxUp, maxDown))
    }
}
