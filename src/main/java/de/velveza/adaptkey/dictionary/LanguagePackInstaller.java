package de.velveza.adaptkey.dictionary;

import de.velveza.adaptkey.language.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Language packs are zip files holding {@code manifest.json} ({@code {"language":"<code>","version":N}})
 * and the language's tsv files.
 */
public final class LanguagePackInstaller {
    /** The files a pack may carry, unpacked into {@code language_packs/<code>/}. */
    private static final String[] PACK_FILES = {"dict.tsv", "bigram.tsv", "hints.tsv", "abbreviations.tsv", "diacritics.tsv"};

    /**
     * The pack's version from its manifest.
     *
     * @throws LanguageMismatchException when the manifest names another language than {@code language}
     * @throws IOException when the manifest is missing or unreadable
     */
    public static int readVersion(ZipFile zip, Language language) throws IOException {
        ZipEntry manifest = zip.getEntry("manifest.json");
        if (manifest == null) {
            throw new IOException("manifest.json missing");
        }
        String text;
        try (InputStream in = zip.getInputStream(manifest)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            JSONObject json = new JSONObject(text);
            String declared = json.getString("language");
            if (!declared.equals(language.getCode())) {
                throw new LanguageMismatchException(declared, language.getCode());
            }
            return json.getInt("version");
        } catch (JSONException e) {
            throw new IOException("manifest.json unreadable", e);
        }
    }

    /**
     * Unpacks the pack's tsv files into {@code packsDir/<code>/}. Each file is written as a
     * {@code .part} file first and renamed only once all are written, so a failed install leaves
     * the installed files as they were.
     */
    public static void install(File zipFile, File packsDir, Language language) throws IOException {
        File dir = new File(packsDir, language.getCode());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<String> written = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (String name : PACK_FILES) {
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(dir, name + ".part"))) {
                    in.transferTo(out);
                }
                written.add(name);
            }
        }
        for (String name : written) {
            File target = new File(dir, name);
            target.delete();
            if (!new File(dir, name + ".part").renameTo(target)) {
                throw new IOException("cannot rename " + name + ".part");
            }
        }
    }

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
