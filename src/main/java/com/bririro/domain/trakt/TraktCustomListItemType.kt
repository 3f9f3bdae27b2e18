/*
 * Maps each item type to the strings used as its API path, request payload key and response key;
 * in every constant only the response key is singular.
 */
package com.bririro.domain.trakt

enum class TraktCustomListItemType(
    val apiPath: String,
    val payloadKey: String,
    val responseKey: String
) {
    MOVIE("movies", "movies", "movie"),
    SHOW("shows", "shows", "show"),
    SEASON("seasons", "seasons", "season"),
    EPISODE("episodes", "episodes", "episode")
}
