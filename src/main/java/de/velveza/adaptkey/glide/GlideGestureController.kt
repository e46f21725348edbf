package de.velveza.adaptkey.glide

/**
 * Tracks the stroke of one pointer gesture and reports a summary of it.
 */
class GlideGestureController {
    enum class Decision {
        NONE, CLAIMED, UPDATE
    }

    private val strokePoints = ArrayList<GlidePoint>()

    /** Stroke summary frozen at the moment the active stroke ended — survives the state reset. */
    private var lastStrokeSummary = ""

    private var hasStroke = false
    private var claimed = false
    private var startTimeMs = 0L
    private var lastEventTimeMs = 0L
    private var lastUpdateTimeMs = 0L

    /** Key pitch at gesture start, so stroke reports are comparable across key widths. */
    private var originKeyWidthPx = 0.0

    /** Key centres of the current gesture's layout. */
    private var geometry: GlideKeyGeometry? = null

    /**
     * Starts a stroke at a down on a letter key of [geometry] whose width is [keyWidthPx].
     */
    fun begin(x: Float, y: Float, timeMs: Long, geometry: GlideKeyGeometry, keyWidthPx: Double) {
        strokePoints.clear()
        strokePoints.add(GlidePoint(x.toDouble(), y.toDouble()))
        hasStroke = true
        claimed = false
        startTimeMs = timeMs
        lastEventTimeMs = timeMs
        lastUpdateTimeMs = timeMs
        originKeyWidthPx = keyWidthPx
        this.geometry = geometry
    }

    /**
     * Adds a move sample: CLAIMED when the stroke has just left its start key and becomes a glide,
     * UPDATE when a claimed stroke is due for an update, otherwise NONE.
     */
    fun move(x: Float, y: Float, timeMs: Long): Decision {
        val geometry = geometry ?: return Decision.NONE
        val point = GlidePoint(x.toDouble(), y.toDouble())
        strokePoints.add(point)
        lastEventTimeMs = timeMs
        if (!claimed) {
            val start = strokePoints.first()
            // The stroke leaves its key once another key's centre is nearer and it has come half a
            // key width from where it began, so jitter at a key's edge stays a tap.
            if (geometry.nearestKey(point) == geometry.nearestKey(start) ||
                point.distanceTo(start) < originKeyWidthPx * 0.5
            ) return Decision.NONE
            claimed = true
            lastUpdateTimeMs = timeMs
            return Decision.CLAIMED
        }
        // A claimed stroke reports at most every 50 ms.
        if (timeMs - lastUpdateTimeMs < 50L) return Decision.NONE
        lastUpdateTimeMs = timeMs
        return Decision.UPDATE
    }

    /** The stroke so far. */
    fun trace(): GlideTrace = GlideTrace(ArrayList(strokePoints))

    /**
     * Reports the point count, path length in px, path length in hundredths of a key width,
     * distinct keys touched and duration.
     */
    fun describeStroke(): String {
        var pathPx = 0.0
        for (index in 1 until strokePoints.size) {
            pathPx += strokePoints[index - 1].distanceTo(strokePoints[index])
        }
        val geometry = geometry
        var distinctKeys = 0
        if (geometry != null) {
            val touched = hashSetOf<Char>()
            for (point in strokePoints) {
                val key = geometry.nearestKey(point) ?: continue
                val center = geometry.centers[key] ?: continue
                // A sample counts only within half the smallest key pitch of its nearest centre,
                // so samples between keys add no key.
                if (point.distanceTo(center) <= geometry.minKeyPitch * 0.5) {
                    touched.add(key)
                }
            }
            distinctKeys = touched.size
        }
        // Hundredths of the origin key width, e.g. a 450 px path with 90 px keys gives 500;
        // without a width this reports 0.
        val pathWidths = if (originKeyWidthPx > 0.0) (pathPx / originKeyWidthPx * 100).toInt() else 0
        return "points=${strokePoints.size} pathPx=${pathPx.toInt()} pathWidths=$pathWidths " +
                "distinctKeys=$distinctKeys durationMs=${(lastEventTimeMs - startTimeMs).coerceAtLeast(0L)}"
    }

    /**
     * The summary is taken before the points are cleared, since an empty list would report
     * nothing.
     */
    fun end() {
        if (hasStroke) {
            lastStrokeSummary = describeStroke()
        }
        hasStroke = false
        claimed = false
        geometry = null
        strokePoints.clear()
    }

    /**
     * Live while a stroke is active, otherwise the summary frozen by end().
     */
    fun strokeSummary(): String = if (hasStroke) describeStroke() else lastStrokeSummary
}
