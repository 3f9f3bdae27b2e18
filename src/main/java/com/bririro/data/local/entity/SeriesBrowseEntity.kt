/*
 * Holds one series record as an immutable value; only name is required, and omitted fields default
 * to zero, null, false or NATIVE origin.
 */
package com.bririro.data.local.entity

import com.bririro.domain.model.SeriesCatalogOrigin

/**
 * As a data class, equality compares all seventeen properties, so rows differing only in
 * lastModified are unequal; use copy() to change a field.
 */
data class SeriesBrowseEntity(
    val id: Long = 0,
    val seriesId: Long = 0,
    val providerSeriesId: String? = null,
    val name: String,
    val posterUrl: String? = null,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val lastModified: Long = 0,
    val providerId: Long = 0,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val catalogOrigin: SeriesCatalogOrigin = SeriesCatalogOrigin.NATIVE,
    val episodePlaybackTemplateUrl: String? = null
)
