/*
 * Gson-mapped record of a pending login, holding its verifier, its state string and its creation
 * time.
 */
package com.bririro.data.trakt

import com.google.gson.annotations.SerializedName

class TraktPendingLogin(
    @SerializedName("verifier") val verifier: String,
    @SerializedName("state") val state: String,
    @SerializedName("created_at") val createdAt: Long,
)
