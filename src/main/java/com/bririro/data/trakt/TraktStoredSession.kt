/*
 * Gson-mapped pair of optional tokens and an optional pending login; both default to null.
 */
package com.bririro.data.trakt

import com.google.gson.annotations.SerializedName

class TraktStoredSession(
    @SerializedName("tokens") val tokens: TraktTokens? = null,
    @SerializedName("pending") val pending: TraktPendingLogin? = null,
)
