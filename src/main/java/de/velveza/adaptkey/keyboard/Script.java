/*
 * Enumerates the three scripts that layouts can belong to.
 */
package de.velveza.adaptkey.keyboard;

public enum Script {
    LATIN,
    GREEK,
    CYRILLIC,
}
