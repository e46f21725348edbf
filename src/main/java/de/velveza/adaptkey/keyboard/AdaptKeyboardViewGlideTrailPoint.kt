package de.velveza.adaptkey.keyboard

/**
 * One glide-trail point: coordinates plus the time it was recorded at.
 */
public class AdaptKeyboardViewGlideTrailPoint(
    public val x: Float,
    public val y: Float,
    public val atMs: Long,
)
