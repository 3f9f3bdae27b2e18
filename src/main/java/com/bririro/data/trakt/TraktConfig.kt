/*
 * Holds Trakt OAuth client settings and checks whether they are fit to start authorization.
 */
package com.bririro.data.trakt

import java.net.URI

class TraktConfig(
    val clientId: String,
    val redirectUri: String,
    val authorizeUrl: String = "https://auth.trakt.tv/oauth/authorize"
) {
    /**
     * True only for a non-blank client id and an https redirect with a host other than localhost,
     * a path, and no user info, query, fragment or explicit port; a URI that fails to parse counts
     * as false.
     */
    val configured: Boolean
        get() = clientId.isNotBlank() && runCatching {
            val uri = URI(redirectUri)
            uri.scheme == "https" &&
                !uri.host.isNullOrBlank() &&
                uri.host != "localhost" &&
                uri.rawUserInfo == null &&
                uri.rawQuery == null &&
                uri.rawFragment == null &&
                uri.port == -1 &&
                !uri.path.isNullOrBlank()
        }.getOrDefault(false)
}
