/*
 * Produces random URL-safe strings and derives a challenge from a verifier by SHA-256 hashing its
 * ASCII bytes and Base64url-encoding the digest without padding.
 */
package com.bririro.data.trakt

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlin.text.Charsets

object TraktPkce {
    private val random = SecureRandom()

    fun randomValue(): String {
        // 32 random bytes encode to 43 unpadded Base64url characters, and the 32-byte SHA-256
        // digest does the same.
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    fun challenge(verifier: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray(Charsets.US_ASCII))
            .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
}
