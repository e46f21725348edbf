package de.velveza.adaptkey.dictionary

/**
 * How readily [TokenRepair.tryMerge] joins a word cut off by a surplus space ("off" turns
 * merging off altogether).
 */
enum class AutoMergeAggressiveness {
    /** Merges only into a known word. */
    CONSERVATIVE,

    /** Also merges into a word that commonly follows the preceding word. */
    AGGRESSIVE;

    companion object {
        @JvmField
        val DEFAULT = CONSERVATIVE
    }
}
