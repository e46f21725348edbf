package de.velveza.adaptkey.suggestion

import de.velveza.adaptkey.buildKeyAdjacency

/** Which keys neighbour each other on a layout's letter [rows]. */
class KeyboardProximity(rows: List<String>) {
    private val neighbours: Map<Char, Set<Char>> = buildKeyAdjacency(rows)

    fun neighboursOf(c: Char): Set<Char> = neighbours[c] ?: emptySet()

    fun adjacent(a: Char, b: Char): Boolean = neighbours[a]?.contains(b) == true
}
