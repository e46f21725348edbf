/*
 * Names three calibration profiles; the nested companion holds no members.
 */
package de.velveza.adaptkey.settings;

public enum CalibrationProfile {
    STANDARD,
    DELIBERATE,
    QUICK;

    public static final class Companion {
    }

    public static final Companion Companion = new Companion();
}
