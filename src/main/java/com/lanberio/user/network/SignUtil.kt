/*
 * Sorting makes the sign independent of map order: {b=2, a=1} and {a=1, b=2} both hash the text
 * "a=1&b=2".
 */
package com.lanberio.user.network

import java.security.MessageDigest

/**
 * The sign of a request: lower-case hex MD5 of "k1=v1&k2=v2..." over the map's entries sorted by key,
 * values as toString(). The map is only read.
 */
object SignUtil {

    fun getSign(map: Map<String, Any>): String {
        val text = map.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" }
        // Each digest byte becomes two hex digits through %02x, keeping leading zeros, so the sign
        // is always 32 characters.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
