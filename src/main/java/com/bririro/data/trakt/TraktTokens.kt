/*
 * Gson-mapped token pair with a creation time and lifetime, plus a check of whether the pair can
 * still be used.
 */
package com.bririro.data.trakt

import com.google.gson.annotations.SerializedName

class TraktTokens(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("created_at") val createdAt: Long,
    @SerializedName("expires_in") val expiresIn: Long,
) {
    /**
     * Requires non-blank tokens, positive times, and now before the expiry minus 60; for example,
     * created 1000 with expires_in 3600 is usable while now < 4540.
     */
    fun usable(now: Long): Boolean =
        accessToken.isNotBlank() &&
            refreshToken.isNotBlank() &&
            expiresIn > 0L &&
            createdAt > 0L &&
            now < createdAt + expiresIn - 60L
}
