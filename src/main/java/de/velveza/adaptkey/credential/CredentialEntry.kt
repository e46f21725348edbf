package de.velveza.adaptkey.credential

/** One stored credential value with its field kind and observed usage frequency. */
internal data class CredentialEntry(
    val value: String,
    val kind: LoginFieldKind,
    @JvmField val frequency: Long,
)
