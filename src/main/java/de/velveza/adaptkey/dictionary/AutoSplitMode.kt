package de.velveza.adaptkey.dictionary

/** What happens to a committed token that [TokenRepair.trySplit] can split into two words. */
enum class AutoSplitMode {
    /** Tokens are never split. */
    OFF,

    /** The split is offered in the suggestion bar. */
    SUGGEST,

    /** The split replaces the token. */
    AUTO;

    companion object {
        @JvmField
        val DEFAULT = SUGGEST
    }
}
