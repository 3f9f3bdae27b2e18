/*
 * Media types for discovery, each holding a plural path segment.
 */
package com.bririro.domain.trakt

enum class TraktDiscoveryMedia(val apiPath: String) {
    MOVIE("movies"),
    SHOW("shows")
}
