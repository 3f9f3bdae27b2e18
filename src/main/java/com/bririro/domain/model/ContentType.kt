package com.bririro.domain.model

/**
 * Stored by name (valueOf), so renaming a constant breaks rows and preferences already saved.
 */
enum class ContentType {
    LIVE,
    MOVIE,
    SERIES,
    SERIES_EPISODE,
    VOD
}
