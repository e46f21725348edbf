/*
 * Builds, once at initialisation, a two-way table that maps each of the 256 byte values to a
 * distinct char.
 */
package de.velveza.adaptkey.prediction.onnx

/** GPT-2 byte-level BPE mapping between raw bytes and their printable chars. */
internal object ByteLevel {
    @JvmField val byteToChar = CharArray(256)
    @JvmField val charToByte = HashMap<Char, Int>(512)
    init {
        val bytes = ArrayList<Int>()
        for (b in 33..126) bytes.add(b)
        for (b in 161..172) bytes.add(b)
        for (b in 174..255) bytes.add(b)
        val chars = ArrayList(bytes)
        val present = bytes.toHashSet()
        var n = 0
        // Bytes outside the three ranges above get chars from 256 upward, in byte order, so byte 0
        // maps to 256 and byte 32 to 288.
        for (b in 0..255) if (b !in present) { bytes.add(b); chars.add(256 + n); n++ }
        for (i in bytes.indices) { val c = chars[i].toChar(); byteToChar[bytes[i]] = c; charToByte[c] = bytes[i] }
    }
}
