package de.velveza.adaptkey.diagnostics

/** Ring buffer of the last [capacity] diagnostic entries; recording into a full buffer drops the oldest. */
class DiagnosticBuffer(private val capacity: Int) {
    private val buffer = ArrayDeque<DiagnosticEntry>(capacity)

    @Synchronized
    fun record(message: String, timestampMs: Long) {
        buffer.addLast(DiagnosticEntry(timestampMs, message))
        if (buffer.size > capacity) buffer.removeFirst()
    }

    /** The kept entries, oldest first. */
    @Synchronized
    fun entries(): List<DiagnosticEntry> = buffer.toList()
}
