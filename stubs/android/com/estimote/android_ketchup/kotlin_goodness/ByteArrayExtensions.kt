// Stand-in for the Estimote "android_ketchup" Kotlin helpers, which no registry serves: only the
// ByteArray-to-hex extension the scanning plugin's parsers call.
package com.estimote.android_ketchup.kotlin_goodness

/** Lower-case hex, two digits per byte, e.g. [0x0a, 0xff] -> "0aff". */
fun ByteArray.toHexString(): String = joinToString("") { String.format("%02x", it.toInt() and 0xff) }
