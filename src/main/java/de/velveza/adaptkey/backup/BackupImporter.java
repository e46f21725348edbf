/*
 * Carries the outcome of a backup import as a value: the language names imported, those skipped
 * and the formatTooNew flag, with equals, hashCode and toString covering all three fields.
 */
package de.velveza.adaptkey.backup;

import java.util.List;

public final class BackupImporter {
    public static final class Result {
        public final List<String> importedLanguages;
        public final List<String> skippedLanguages;
        public final boolean formatTooNew;

        /**
         * The lists are kept as passed, not copied, so later changes by the caller show through
         * this result's equality and hash.
         */
        public Result(final List<String> importedLanguages, final List<String> skippedLanguages, final boolean formatTooNew) {
            this.importedLanguages = importedLanguages;
            this.skippedLanguages = skippedLanguages;
            this.formatTooNew = formatTooNew;
        }

        /**
         * The language lists compare element by element, so the same names in a different order make
         * two results unequal.
         */
        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Result)) return false;
            Result result = (Result) o;
            if (!this.importedLanguages.equals(result.importedLanguages)) return false;
            if (!this.skippedLanguages.equals(result.skippedLanguages)) return false;
            return this.formatTooNew == result.formatTooNew;
        }

        /**
         * Example with two empty lists and formatTooNew=false: (1*31+1)*31 = 992, and adding 1237
         * gives 2229.
         */
        @Override
        public final int hashCode() {
            // The weights are 31 squared for imported languages, 31 for skipped ones and 1 for the
            // flag, so swapping the two lists usually changes the hash.
            return Boolean.hashCode(this.formatTooNew) + (this.skippedLanguages.hashCode() + (this.importedLanguages.hashCode() * 31)) * 31;
        }

        @Override
        public final String toString() {
            return "Result(importedLanguages=" + this.importedLanguages + ", skippedLanguages=" + this.skippedLanguages + ", formatTooNew=" + this.formatTooNew + ")";
        }
    }
}
