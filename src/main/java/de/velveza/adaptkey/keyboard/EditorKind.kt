package de.velveza.adaptkey.keyboard

/** What the editor takes, as the service reads it from the `EditorInfo`; picks the bottom row or the number page. */
enum class EditorKind {
    TEXT,
    URL,
    EMAIL,
    NUMBER,
    PHONE,
}
