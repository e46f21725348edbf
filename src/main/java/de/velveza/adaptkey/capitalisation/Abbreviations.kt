package de.velveza.adaptkey.capitalisation

/** Abbreviations whose period does not end a sentence. */
object Abbreviations {
    /** The fallback catalogue when a language ships no `abbreviations.tsv`. */
    val GERMAN: Set<String> = setOf(
        "z.B.", "bzw.", "usw.", "etc.", "ca.", "evtl.", "ggf.", "d.h.", "u.a.", "vgl.",
        "inkl.", "exkl.", "bspw.", "sog.", "z.T.", "u.U.", "o.ä.", "u.ä.", "s.o.", "s.u.",
        "Dr.", "Prof.", "Hr.", "Fr.", "Nr.", "Str.", "Tel.", "Mio.", "Mrd.", "Jh.",
        "Jhd.", "Abs.", "Abb.", "Bd.", "Kap.", "S.", "St.", "geb.", "gest.", "zzgl.",
    )
}
