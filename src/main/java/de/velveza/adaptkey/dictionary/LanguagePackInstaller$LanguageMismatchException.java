package de.velveza.adaptkey.dictionary;

import java.io.IOException;

/** The archive's metadata names another language than the expected one. */
public final class LanguagePackInstaller$LanguageMismatchException extends IOException {
    /**
     * Both codes are kept as fields so callers need not parse the message.
     */
    public final String declaredCode;

    public final String expectedCode;

    public LanguagePackInstaller$LanguageMismatchException(String declaredCode, String expectedCode) {
        // Example message: archive declares language 'tr', expected 'de'.
        super(("archive declares language '" + declaredCode + "', expected '") + expectedCode + '\'');
        this.declaredCode = declaredCode;
        this.expectedCode = expectedCode;
    }
}
