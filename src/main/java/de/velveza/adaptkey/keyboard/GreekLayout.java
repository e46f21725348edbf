/*
 * Builds Greek letter keys, attaching accented and diaeresis forms looked up from two character
 * maps.
 */
package de.velveza.adaptkey.keyboard;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class GreekLayout {
    public static final Map ACCENTS = MapsKt.mapOf(new Pair((char) 945, "ά"), new Pair((char) 949, "έ"), new Pair((char) 951, "ή"), new Pair((char) 953, "ί"), new Pair((char) 959, "ό"), new Pair((char) 965, "ύ"), new Pair((char) 969, "ώ"));
    /**
     * Only chars 953 and 965 appear here, and both also appear in ACCENTS.
     */
    public static final Map DIAERESIS = MapsKt.mapOf(new Pair((char) 953, "ϊ"), new Pair((char) 965, "ϋ"));

    public static Key letterKey(char ch, float weight) {
        String valueOf = String.valueOf(ch);
        String str = (String) ACCENTS.get(Character.valueOf(ch));
        String diaeresis = (String) DIAERESIS.get(Character.valueOf(ch));
        // Variants are filled only when both maps have an entry, which holds just for 953 and 965.
        // For 945, the accent exists but no diaeresis does, so the list is empty. For a char
        // absent from ACCENTS, str is null and is passed to Key as null.
        List variants = (str == null || diaeresis == null) ? CollectionsKt.emptyList() : CollectionsKt.listOf(new String[]{str, diaeresis});
        return new Key(valueOf, KeyCode.CHAR, ch, str, null, variants, false, true, weight);
    }
}
