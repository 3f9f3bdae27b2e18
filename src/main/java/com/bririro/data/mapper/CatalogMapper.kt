/*
 * Converts stored catalogue rows into domain models: categories, movies, series, virtual groups
 * and episodes. Each mapping copies fields one to one, with no lookups and no derived values. The
 * browse rows also carry a category name, which the plain movie and series rows lack. The two
 * mappings of each kind therefore differ only in whether categoryName is filled.
 */
package com.bririro.data.mapper

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.EpisodeEntity
import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.domain.model.Category
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series
import com.bririro.domain.model.VirtualGroup

/**
 * The domain id is the provider's category id, not the row id; the count is left at 0.
 */
fun CategoryEntity.toDomain(): Category = Category(
    id = categoryId,
    name = name,
    type = type,
    isAdult = isAdult,
    isUserProtected = isUserProtected
)

fun MovieBrowseEntity.toDomain(): Movie = Movie(
    id = id,
    providerId = providerId,
    name = name,
    streamId = streamId,
    posterUrl = posterUrl,
    year = year,
    rating = rating,
    tmdbId = tmdbId,
    categoryId = categoryId,
    categoryName = categoryName,
    containerExtension = containerExtension,
    isAdult = isAdult,
    isUserProtected = isUserProtected,
    lastWatchedAt = lastWatchedAt
)

fun SeriesBrowseEntity.toDomain(): Series = Series(
    id = id,
    providerId = providerId,
    name = name,
    posterUrl = posterUrl,
    genre = genre,
    releaseDate = releaseDate,
    rating = rating,
    tmdbId = tmdbId,
    categoryId = categoryId,
    categoryName = categoryName,
    isAdult = isAdult,
    isUserProtected = isUserProtected
)

/**
 * Copies the group's id, name and content type unchanged.
 */
fun VirtualGroupEntity.toDomain(): VirtualGroup = VirtualGroup(
    id = id,
    name = name,
    contentType = contentType
)

fun MovieEntity.toDomain(): Movie = Movie(
    id = id,
    providerId = providerId,
    name = name,
    streamId = streamId,
    posterUrl = posterUrl,
    year = year,
    rating = rating,
    tmdbId = tmdbId,
    categoryId = categoryId,
    containerExtension = containerExtension,
    isAdult = isAdult,
    isUserProtected = isUserProtected,
    lastWatchedAt = lastWatchedAt
)

fun SeriesEntity.toDomain(): Series = Series(
    id = id,
    providerId = providerId,
    name = name,
    posterUrl = posterUrl,
    genre = genre,
    releaseDate = releaseDate,
    rating = rating,
    tmdbId = tmdbId,
    categoryId = categoryId,
    isAdult = isAdult,
    isUserProtected = isUserProtected
)

/**
 * Copies id and episodeId as separate fields, and likewise duration and durationSeconds. Neither
 * pair is converted or derived from the other.
 */
fun EpisodeEntity.toDomain(): Episode = Episode(
    id = id,
    episodeId = episodeId,
    seriesId = seriesId,
    providerId = providerId,
    title = title,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    streamUrl = streamUrl,
    containerExtension = containerExtension,
    coverUrl = coverUrl,
    plot = plot,
    duration = duration,
    durationSeconds = durationSeconds,
    watchProgress = watchProgress
)
