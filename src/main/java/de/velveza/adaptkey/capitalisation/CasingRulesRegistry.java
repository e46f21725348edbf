/*
 * Looks up a language's casing rules from a fixed two-entry map.
 */
package de.velveza.adaptkey.capitalisation;

import de.velveza.adaptkey.language.Language;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Language to its casing rules, keyed by {@link Language}.
 */
public abstract class CasingRulesRegistry {
    /**
     * Azerbaijani reuses the same Turkish rules object; Map.get returns null for any other
     * language.
     */
    public static final Map<Language, CasingRules> RULES = MapsKt.mapOf(
            TuplesKt.to(Language.TURKISH, DefaultCasingRules.TURKISH),
            TuplesKt.to(Language.AZERBAIJANI, DefaultCasingRules.TURKISH));
}
