/*
 * Holds the feature overview catalogue as a list of 39 entries, each pairing a title string
 * resource with its description resource, f01 through f39 in order. FeatureOverviewActivity
 * iterates this list and renders one box per entry in the same order, so list order is screen
 * order. Entry is a value type whose equality, hashing and text form use both resource ids.
 */
package de.velveza.adaptkey.settings;

import androidx.annotation.NonNull;

import de.velveza.adaptkey.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Pure reference data (no domain logic): the feature catalogue for the
 * feature overview settings entry; the screen itself only renders.
 */
public abstract class FeatureCatalog {

    /**
     * Adding a feature means adding both string resources and one Entry here; the screen needs no
     * change because it only iterates this list. Entries hold resource ids rather than text, so
     * the shown text is resolved against the current resource configuration when the screen
     * renders it.
     */
    @NonNull
    public static final List<Entry> ENTRIES = CollectionsKt.listOf(
            new Entry(R.string.d89_f01_title, R.string.d89_f01_desc),
            new Entry(R.string.d89_f02_title, R.string.d89_f02_desc),
            new Entry(R.string.d89_f03_title, R.string.d89_f03_desc),
            new Entry(R.string.d89_f04_title, R.string.d89_f04_desc),
            new Entry(R.string.d89_f05_title, R.string.d89_f05_desc),
            new Entry(R.string.d89_f06_title, R.string.d89_f06_desc),
            new Entry(R.string.d89_f07_title, R.string.d89_f07_desc),
            new Entry(R.string.d89_f08_title, R.string.d89_f08_desc),
            new Entry(R.string.d89_f09_title, R.string.d89_f09_desc),
            new Entry(R.string.d89_f10_title, R.string.d89_f10_desc),
            new Entry(R.string.d89_f11_title, R.string.d89_f11_desc),
            new Entry(R.string.d89_f12_title, R.string.d89_f12_desc),
            new Entry(R.string.d89_f13_title, R.string.d89_f13_desc),
            new Entry(R.string.d89_f14_title, R.string.d89_f14_desc),
            new Entry(R.string.d89_f15_title, R.string.d89_f15_desc),
            new Entry(R.string.d89_f16_title, R.string.d89_f16_desc),
            new Entry(R.string.d89_f17_title, R.string.d89_f17_desc),
            new Entry(R.string.d89_f18_title, R.string.d89_f18_desc),
            new Entry(R.string.d89_f19_title, R.string.d89_f19_desc),
            new Entry(R.string.d89_f20_title, R.string.d89_f20_desc),
            new Entry(R.string.d89_f21_title, R.string.d89_f21_desc),
            new Entry(R.string.d89_f22_title, R.string.d89_f22_desc),
            new Entry(R.string.d89_f23_title, R.string.d89_f23_desc),
            new Entry(R.string.d89_f24_title, R.string.d89_f24_desc),
            new Entry(R.string.d89_f25_title, R.string.d89_f25_desc),
            new Entry(R.string.d89_f26_title, R.string.d89_f26_desc),
            new Entry(R.string.d89_f27_title, R.string.d89_f27_desc),
            new Entry(R.string.d89_f28_title, R.string.d89_f28_desc),
            new Entry(R.string.d89_f29_title, R.string.d89_f29_desc),
            new Entry(R.string.d89_f30_title, R.string.d89_f30_desc),
            new Entry(R.string.d89_f31_title, R.string.d89_f31_desc),
            new Entry(R.string.d89_f32_title, R.string.d89_f32_desc),
            new Entry(R.string.d89_f33_title, R.string.d89_f33_desc),
            new Entry(R.string.d89_f34_title, R.string.d89_f34_desc),
            new Entry(R.string.d89_f35_title, R.string.d89_f35_desc),
            new Entry(R.string.d89_f36_title, R.string.d89_f36_desc),
            new Entry(R.string.d89_f37_title, R.string.d89_f37_desc),
            new Entry(R.string.d89_f38_title, R.string.d89_f38_desc),
            new Entry(R.string.d89_f39_title, R.string.d89_f39_desc)
    );

    /**
     * Holds two string resource ids that the overview screen passes straight to TextView.setText.
     */
    public static final class Entry {
        public final int titleResId;
        public final int descriptionResId;

        public Entry(int titleResId, int descriptionResId) {
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
        }

        /**
         * Identity short-circuits before the type check; any non-Entry, null included, compares
         * unequal.
         */
        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) other;
            if (this.titleResId != entry.titleResId) {
                return false;
            }
            // Two entries are equal only when both ids match, consistent with hashCode, which
            // combines the same two fields.
            return this.descriptionResId == entry.descriptionResId;
        }

        @Override
        public final int hashCode() {
            int result = Integer.hashCode(this.titleResId);
            // Order matters: ids 1 and 2 hash to 1*31+2 = 33, while 2 and 1 hash to 63, so swapped
            // title and description differ.
            return (result * 31) + Integer.hashCode(this.descriptionResId);
        }

        @NonNull
        @Override
        public final String toString() {
            // Prints the raw integer ids, not the resolved text.
            return "Entry(titleResId=" + this.titleResId + ", descriptionResId=" + this.descriptionResId + ")";
        }
    }
}
