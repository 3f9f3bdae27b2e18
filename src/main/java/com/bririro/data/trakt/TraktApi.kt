package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktUserProfile

/**
 * The account calls: the OAuth code exchange, token refresh and revoke, and the signed-in user.
 */
interface TraktApi {
    suspend fun exchange(code: String, verifier: String): TraktTokens
    suspend fun refresh(refreshToken: String): TraktTokens
    suspend fun revoke(accessToken: String)
    suspend fun username(accessToken: String?): String
    suspend fun profile(accessToken: String?): TraktUserProfile
}
