package de.velveza.adaptkey.keyboard

import java.util.Locale

/** Build a letter key from its visible char, with an optional hint and long-press alternatives. */
private fun charKey(
    c: Char,
    hint: String? = null,
    alternatives: List<String> = emptyList(),
    weight: Float = 1f,
): Key =
    Key(label = c.toString(), code = KeyCode.CHAR, char = c, hint = hint, alternatives = alternatives, weight = weight)

/**
 * Build all keyboard rows of the JCUKEN layout: an optional number row, the three letter rows
 * (Ukrainian or Russian letters) and the URL/e-mail/standard bottom row.
 */
fun rows(
    proportions: KeyProportions,
    showSymbols: Boolean,
    urlLayout: Boolean,
    emailLayout: Boolean,
    locale: Locale,
    ukrainian: Boolean,
    bottomRowOption: BottomRowOptions,
): ArrayList<List<Key>> {
    val out = ArrayList<List<Key>>()

    // The number row goes first, so the letter rows start at index 1 instead of 0 when it is
    // shown.
    if (showSymbols) {
        val sym = ArrayList<Key>(10)
        for (c in "1234567890") sym.add(KeyboardLayout.numberKey(c))
        out.add(sym)
    }

    // Both variants have twelve letters; only the last one differs ("ї" versus "ъ").
    val top = if (ukrainian) "йцукенгшщзхї" else "йцукенгшщзхъ"
    val topKeys = ArrayList<Key>(top.length)
    for (c in top) {
        // Russian "е" carries "ё" as hint and long-press alternative.
        val hint = if (!ukrainian && c == 'е') "ё" else null
        // Alternatives stay empty unless a hint exists.
        topKeys.add(charKey(c, hint, if (hint != null) listOf(hint) else emptyList()))
    }
    out.add(topKeys)

    val mid = if (ukrainian) "фівапролджє" else "фывапролджэ"
    val midKeys = ArrayList<Key>(mid.length)
    for (c in mid) midKeys.add(charKey(c))
    out.add(midKeys)

    val bottom = if (ukrainian) "ґячсмитьбю" else "ячсмитьбю"
    // Ukrainian has ten letters here (a leading "ґ") and Russian nine, so the letter width comes
    // from the count to share the row with shift and backspace.
    val bottomW = proportions.thirdRowLetterWeight(bottom.length)
    out.add(buildList {
        add(Key(label = "⇧", code = KeyCode.SHIFT, weight = proportions.shiftWeight))
        for (c in bottom) add(charKey(c, weight = bottomW))
        add(Key(label = "⌫", code = KeyCode.DELETE, weight = proportions.backspaceWeight))
    })
    // URL vs e-mail vs standard bottom row.
    out.add(
        if (urlLayout) KeyboardLayout.urlBottomRow(proportions, locale)
        else if (emailLayout) KeyboardLayout.emailBottomRow(proportions, locale)
        else KeyboardLayout.lettersBottomRow(proportions, bottomRowOption)
    )
    return out
}
