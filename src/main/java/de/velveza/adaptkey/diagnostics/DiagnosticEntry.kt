package de.velveza.adaptkey.diagnostics

/** One diagnostic line paired with the elapsed-realtime timestamp it was recorded at. */
data class DiagnosticEntry(
    val timestampMs: Long,
    val message: String,
)
