/*
 * Assigns each haptic tier a minimum system level.
 */
package de.velveza.adaptkey.keyboard;

public enum HapticTier {
    MODE_SWITCH(1),
    POPUP_OPEN(1),
    CORRECTION(2),
    KEY_PRESS(3);

    /**
     * KEY_PRESS requires 3, the highest of the four tiers.
     */
    public final int minSystemLevel;

    HapticTier(int minSystemLevel) {
        this.minSystemLevel = minSystemLevel;
    }
}
