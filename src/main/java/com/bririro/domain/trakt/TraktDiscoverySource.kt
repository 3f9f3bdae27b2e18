package com.bririro.domain.trakt

/** Fetches one Trakt Discover page and resolves it to TMDB identifiers only. */
interface TraktDiscoverySource {
    /**
     * Fetches one page per call, so callers must step the page number themselves.
     */
    suspend fun discover(category: TraktDiscoveryCategory, page: Int): TraktDiscoveryPage
}
