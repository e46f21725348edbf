package de.velveza.adaptkey.keyboard

/**
 * The bottom row's symbol key (`d507_combined_key_mode`): shown as usual, or left out (the old
 * `d59_symbol_key` switch turned off).
 */
enum class CombinedKeyMode {
    DEFAULT,
    OFF,
}
