package de.velveza.adaptkey.credential;

/**
 * Which kind of credential field a declared text input is, if any.
 */
public enum LoginFieldKind {
    /**
     * NONE means the input is not treated as any credential field.
     */
    NONE,
    USERNAME,
    EMAIL,
    PASSWORD
}
