package de.velveza.adaptkey.touch;

/**
 * Ambiguity bands around keys, with the horizontal shift taken from the capped mean offset of an
 * [OffsetModel].
 */
public final class AmbiguityBands {

    /** Band width as a fraction of the key width (0.25). */
    public final float bandFraction;

    public AmbiguityBands() { this.bandFraction = 0.25f; }

    /** Horizontal shift for the target key: the X part of the model's capped mean offset, capped at half the key width. */
    public static float horizontalShift(OffsetModel model, KeyBox target) {
        // Without a model there is no learned offset, so taps are not shifted.
        if (model == null) return 0f;
        // This is half the key width: left 100 and right 180 give 40, which caps the offset in
        // every direction.
        final double halfKeyWidth = (target.right - target.left) / 2f;
        return (float) model.cappedMeanOffset(target.id, halfKeyWidth, halfKeyWidth, halfKeyWidth, halfKeyWidth).getFirst().doubleValue();
    }
}
