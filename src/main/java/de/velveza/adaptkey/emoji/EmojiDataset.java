/*
 * Holds the emoji dataset as a map from category name to emoji list; equality, hashing and text
 * form all delegate to that map.
 */
package de.velveza.adaptkey.emoji;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * The bundled emoji dataset, grouped by category.
 */
public final class EmojiDataset {
    /**
     * Shared instance with no categories; it equals any other dataset built from an empty map.
     */
    public static final EmojiDataset EMPTY = new EmojiDataset(MapsKt.emptyMap());

    /** Category name to its emojis. */
    public final Map<String, List<String>> byCategory;

    /**
     * The map is stored as given, not copied, so later changes the caller makes to it show through
     * this object.
     */
    public EmojiDataset(Map<String, List<String>> byCategory) { this.byCategory = byCategory; }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmojiDataset)) {
            return false;
        }
        EmojiDataset other = (EmojiDataset) o;
        return byCategory.equals(other.byCategory);
    }

    @Override
    public final int hashCode() {
        return byCategory.hashCode();
    }

    @Override
    public final String toString() {
        return "EmojiDataset(byCategory=" + byCategory + ")";
    }
}
