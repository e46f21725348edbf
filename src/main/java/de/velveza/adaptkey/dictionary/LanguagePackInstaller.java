package de.velveza.adaptkey.dictionary;

import java.io.IOException;

public final class LanguagePackInstaller {
    /** The archive's metadata names another language than the expected one. */
    public static final class LanguageMismatchException extends IOException {
        /**
         * Both codes are kept as fields so callers need not parse the message.
         */
        public final String declaredCode;

        public final String expectedCode;

        public LanguageMismatchException(String declaredCode, String expectedCode) {
            // Example message: archive declares language 'tr', expected 'de'.
            super(("archive declares language '" + declaredCode + "', expected '") + expectedCode + '\'');
            this.declaredCode = declaredCode;
            this.expectedCode = expectedCode;
        }
    }

    /** Outcome of comparing a language pack's version with the installed one. */
    public enum VersionCheck {
        /**
         * Each constant names one result of comparing the pack version with the installed one.
         */
        INSTALL,
        ALREADY_CURRENT,
        OLDER_THAN_INSTALLED
    }
}
