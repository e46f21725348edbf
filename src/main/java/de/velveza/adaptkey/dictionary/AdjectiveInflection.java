package de.velveza.adaptkey.dictionary;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * German adjective inflection.
 */
public abstract class AdjectiveInflection {
    /** Comparative and superlative endings. */
    public static final List<String> ENDINGS = CollectionsKt.listOf("er", "ere", "eren", "erem", "erer", "eres", "ste", "sten", "stem", "ster", "stes");
}
