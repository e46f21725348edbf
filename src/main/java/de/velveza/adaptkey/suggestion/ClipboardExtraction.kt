package de.velveza.adaptkey.suggestion

/** Stateless extraction rules — no I/O, no `ClipData`, no Android types; a testable leaf. */
object ClipboardExtraction {
    /**
     * The first non-blank line of [text], trimmed, or `null` if there is none.
     *
     * [lineSequence] splits lazily, so a long pasted text yields the first line without
     * materialising the rest.
     */
    fun firstLine(text: CharSequence): String? {
        // Empty or whitespace-only text yields null.
        val first = text.lineSequence().firstOrNull { it.isNotBlank() }?.trim()
        return first?.ifEmpty { null }
    }

    /**
     * The most likely **short alphanumeric code** embedded in [text], or `null` if none is found.
     *
     * Rules 1 and 2 apply only when the trimmed text contains no whitespace (a single URL or token):
     * 1. **Query value**: if the text contains `?`, the first letter-or-digit run in the value of the
     *    first query parameter (e.g. `ABC123` in `?tx=ABC123&other=…`).
     * 2. **Path tail**: else the first letter-or-digit run of the last `/`-segment before any `?`/`#`
     *    (e.g. `ABC123` in `https://qr.example/scan/ABC123`).
     * 3. **Global fallback**: else the first letter-or-digit run anywhere in the trimmed text.
     */
    fun firstCode(text: CharSequence): String? {
        val trimmed = text.toString().trim()
        if (trimmed.isEmpty()) return null

        // Text with any inner space, such as "code ABC12", skips to rule 3.
        if (trimmed.none { it.isWhitespace() }) {
            // Rule 1: query value — the part after the first `=` of the first parameter, up to any `&` / `#`.
            val query = trimmed.indexOf('?')
            // A trailing "?" with nothing after it skips rule 1.
            if (query >= 0 && query + 1 < trimmed.length) {
                val afterQuery = trimmed.substring(query + 1)
                // For example, "x?tx=AB-12&y=3" gives value "AB-12" and returns "AB". A parameter
                // with no '=' gives "" and falls through to rule 2.
                val value = afterQuery.substringBefore('#').substringBefore('&').substringAfter('=', "")
                firstAlphanumericRun(value)?.let { return it }
            }

            // Rule 2: path tail — the last `/`-segment of the part before any `?`/`#`.
            val pathEnd = trimmed.indexOfFirst { it == '?' || it == '#' }.let { if (it < 0) trimmed.length else it }
            firstAlphanumericRun(trimmed.substring(0, pathEnd).substringAfterLast('/'))?.let { return it }
        }

        // Rule 3: global fallback, the first alphanumeric run anywhere.
        return firstAlphanumericRun(trimmed)
    }

    private fun firstAlphanumericRun(from: String): String? {
        // isLetterOrDigit is Unicode-aware, so non-Latin letters and digits count too.
        val start = from.indexOfFirst { it.isLetterOrDigit() }
        if (start < 0) return null
        var end = start
        // For example, "--ab3_x" gives "ab3".
        while (end < from.length && from[end].isLetterOrDigit()) end++
        return from.substring(start, end)
    }
}
