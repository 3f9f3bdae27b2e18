package com.bririro.data.local.entity

/**
 * Query result row: a movie with the name of its category. Only name lacks a default.
 */
data class MovieBrowseEntity(
    val id: Long = 0,
    val streamId: Long = 0,
    val name: String,
    val posterUrl: String? = null,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val year: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val containerExtension: String? = null,
    val addedAt: Long = 0,
    val lastWatchedAt: Long = 0,
    val providerId: Long = 0,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false
)
