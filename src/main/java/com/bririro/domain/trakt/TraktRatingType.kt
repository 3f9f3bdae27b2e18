/*
 * Defines the rating categories, each carrying a path segment, a payload key and a response key.
 */
package com.bririro.domain.trakt

enum class TraktRatingType(val apiPath: String, val payloadKey: String, val responseKey: String) {
    MOVIE(apiPath = "movies", payloadKey = "movies", responseKey = "movie"),
    SHOW(apiPath = "shows", payloadKey = "shows", responseKey = "show")
}
