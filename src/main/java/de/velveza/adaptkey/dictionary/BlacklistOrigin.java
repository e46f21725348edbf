package de.velveza.adaptkey.dictionary;

/**
 * Records where a blacklist decision came from, as passed to DictionaryStore.blacklist.
 */
public enum BlacklistOrigin {
    GESTURE_G04,
    ESCALATION,
    W03_FORBID,
    EDITOR_MANUAL,
    /** Restored from a backup. */
    BACKUP_IMPORT,
    /** Shipped with the bundled dictionary. */
    BUNDLED_SEED,
    /** Fallback when the origin cannot be resolved. */
    UNKNOWN
}
