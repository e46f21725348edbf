package de.velveza.adaptkey.dictionary

/** How long a learned word stays without being used again; [days] 0 keeps it forever. */
enum class LearnedWordExpiryWindow(val days: Int) {
    NEVER(0),
    DAYS_30(30),
    DAYS_90(90),
    DAYS_180(180),
    DAYS_365(365);

    companion object {
        @JvmField
        val DEFAULT = DAYS_180
    }
}
