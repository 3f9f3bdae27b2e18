/*
 * Favorite kinds, each carrying its URL path segment, request payload key and response field key.
 */
package com.bririro.domain.trakt

enum class TraktFavoriteType(
    val apiPath: String,
    val payloadKey: String,
    val responseKey: String
) {
    /**
     * Path and payload keys are plural, while the response key is singular.
     */
    MOVIE(apiPath = "movies", payloadKey = "movies", responseKey = "movie"),
    SHOW(apiPath = "shows", payloadKey = "shows", responseKey = "show")
}
