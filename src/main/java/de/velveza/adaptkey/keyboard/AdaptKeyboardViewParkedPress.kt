package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.touch.AmbiguityResult

/**
 * Keeps a pointer's key, down position, down time and ambiguity data together.
 */
public class AdaptKeyboardViewParkedPress(
    public val pointerId: Int,
    public val key: Key,
    public val downX: Float,
    public val downY: Float,
    public val ambiguity: AmbiguityResult,
    public val recordWeight: Double,
    public val downAtMs: Long,
)
