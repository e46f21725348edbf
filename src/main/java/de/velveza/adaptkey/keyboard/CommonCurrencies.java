/*
 * Holds the fixed list that SymbolPages puts on the currency key's long press.
 */
package de.velveza.adaptkey.keyboard;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class CommonCurrencies {
    /**
     * Callers see exactly this order: ¥, £, $, €.
     */
    public static final List COMMON_CURRENCY_SYMBOLS = CollectionsKt.listOf(new String[]{"¥", "£", "$", "€"});
}
