package de.velveza.adaptkey.dictionary;

/** Outcome of comparing a language pack's version with the installed one. */
public enum LanguagePackInstaller$VersionCheck {
    /**
     * Each constant names one result of comparing the pack version with the installed one.
     */
    INSTALL,
    ALREADY_CURRENT,
    OLDER_THAN_INSTALLED
}
