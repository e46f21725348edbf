/*
 * Holds a map from emoji to its keyword terms; equality, hashing and text form all delegate to
 * that map.
 */
package de.velveza.adaptkey.emoji;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

/** Lookup from emoji to its keyword terms. */
public final class EmojiKeywordIndex {
    /**
     * Shared index with no emojis; it equals any index built from an empty map.
     */
    public static final EmojiKeywordIndex EMPTY = new EmojiKeywordIndex(MapsKt.emptyMap());

    public final Map<String, List<String>> termsByEmoji;

    /**
     * Stores the map by reference, so a null map only fails later, when equals, hashCode or
     * toString dereference it.
     */
    public EmojiKeywordIndex(Map<String, List<String>> termsByEmoji) { this.termsByEmoji = termsByEmoji; }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmojiKeywordIndex)) {
            return false;
        }
        EmojiKeywordIndex other = (EmojiKeywordIndex) o;
        return termsByEmoji.equals(other.termsByEmoji);
    }

    @Override
    public final int hashCode() {
        return termsByEmoji.hashCode();
    }

    @Override
    public final String toString() {
        return "EmojiKeywordIndex(termsByEmoji=" + termsByEmoji + ")";
    }
}
