/*
 * Pairs a media type with a discovery kind to choose one feed.
 */
package com.bririro.domain.trakt

data class TraktDiscoveryCategory(
    val media: TraktDiscoveryMedia,
    val kind: TraktDiscoveryKind
)
