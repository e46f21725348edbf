package de.velveza.adaptkey.glide

/**
 * Holds no state; only nests the Decision type.
 */
class GlideCommitPolicy {
    /** The word to commit, and whether to learn it. */
    data class Decision(val word: String, val learn: Boolean)
}
