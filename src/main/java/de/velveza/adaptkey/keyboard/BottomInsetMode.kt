package de.velveza.adaptkey.keyboard

/**
 * How far the keyboard stays above the system navigation area (`d486_bottom_inset_mode`): the whole
 * inset, or only what is left after reclaiming the gesture zone (see [BottomInsetPolicy.Result]).
 */
enum class BottomInsetMode {
    DEFAULT,
    RECLAIM_GESTURE_ZONE,
}
