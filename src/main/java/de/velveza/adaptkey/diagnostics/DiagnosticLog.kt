package de.velveza.adaptkey.diagnostics

import android.os.SystemClock

object DiagnosticLog {
    // Off by default; nothing is recorded until it is switched on.
    @Volatile
    var enabled: Boolean = false

    val buffer = DiagnosticBuffer(4)

    @Synchronized
    fun record(message: String) {
        if (!enabled) return
        // Elapsed realtime keeps timestamps monotonic even if the wall clock is changed.
        buffer.record(message, SystemClock.elapsedRealtime())
    }
}
