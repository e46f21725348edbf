/*
 * Holds three constant lookups for currency symbols: country code to symbol, an ordered ranking of
 * symbols, and currency code to symbol. The class has no behaviour of its own; its static fields
 * are read directly.
 */
package de.velveza.adaptkey.keyboard;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class CurrencyLocale {
    /**
     * Several countries share one symbol, for example CN and JP both map to ¥, and every euro
     * country maps to €.
     */
    public static final Map COUNTRY_SYMBOLS = MapsKt.mapOf(new Pair("US", "$"), new Pair("GB", "£"), new Pair("CN", "¥"), new Pair("JP", "¥"), new Pair("IN", "₹"), new Pair("KR", "₩"), new Pair("RU", "₽"), new Pair("TR", "₺"), new Pair("BR", "R$"), new Pair("CH", "Fr"), new Pair("LI", "Fr"), new Pair("AT", "€"), new Pair("BE", "€"), new Pair("HR", "€"), new Pair("CY", "€"), new Pair("EE", "€"), new Pair("FI", "€"), new Pair("FR", "€"), new Pair("DE", "€"), new Pair("GR", "€"), new Pair("IE", "€"), new Pair("IT", "€"), new Pair("LV", "€"), new Pair("LT", "€"), new Pair("LU", "€"), new Pair("MT", "€"), new Pair("NL", "€"), new Pair("PT", "€"), new Pair("SK", "€"), new Pair("SI", "€"), new Pair("ES", "€"), new Pair("AD", "€"), new Pair("ME", "€"), new Pair("MC", "€"), new Pair("SM", "€"), new Pair("VA", "€"), new Pair("XK", "€"));
    /**
     * Contains each distinct value of COUNTRY_SYMBOLS once, but not kr or zł from CODE_SYMBOLS.
     */
    public static final List RELEVANCE_ORDER = CollectionsKt.listOf(new String[]{"$", "€", "¥", "£", "₹", "₩", "₽", "₺", "Fr", "R$"});
    /**
     * Keys are three-letter currency codes; SEK, NOK, DKK and ISK all map to kr.
     */
    public static final Map CODE_SYMBOLS = MapsKt.mapOf(new Pair("CHF", "Fr"), new Pair("BRL", "R$"), new Pair("SEK", "kr"), new Pair("NOK", "kr"), new Pair("DKK", "kr"), new Pair("ISK", "kr"), new Pair("PLN", "zł"));
}
