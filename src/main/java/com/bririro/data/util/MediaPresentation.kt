package com.bririro.data.util

import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series
import com.bririro.domain.model.VodDuplicateHandlingMode
import com.bririro.domain.model.VodMovieVariant
import com.bririro.domain.model.VodSeriesVariant
import java.util.Locale

/**
 * How a movie list shows duplicate uploads of one title.
 */
data class MoviePresentationSettings(
    val duplicateHandlingMode: VodDuplicateHandlingMode = VodDuplicateHandlingMode.SMART
)

/**
 * How a series list shows duplicate uploads of one title.
 */
data class SeriesPresentationSettings(
    val duplicateHandlingMode: VodDuplicateHandlingMode = VodDuplicateHandlingMode.SMART
)

/**
 * Uploads are one title when they share a TMDB id, or the same title: under SMART only with the
 * same year as well, under GROUPED whatever the year; SHOW_ALL keeps every upload apart.
 * Returns the group id and how sure the match is.
 */
fun vodLogicalGroup(
    id: Long,
    name: String,
    year: String?,
    tmdbId: Long?,
    mode: VodDuplicateHandlingMode
): Pair<String, Float> {
    val title = normalizeVodTitle(name)
    val releaseYear = year?.trim()?.take(4)?.takeIf { it.length == 4 && it.all(Char::isDigit) }
    return when {
        mode == VodDuplicateHandlingMode.SHOW_ALL || title.isEmpty() -> "item:$id" to 0f
        tmdbId != null && tmdbId > 0 -> "tmdb:$tmdbId" to 1f
        mode == VodDuplicateHandlingMode.GROUPED -> "title:$title" to 0.6f
        releaseYear != null -> "title:$title:$releaseYear" to 0.9f
        else -> "item:$id" to 0f
    }
}

/**
 * One entry per logical group, at the place of its first upload; a group of several uploads
 * lists them all as variants.
 */
fun buildPresentedMovies(movies: List<Movie>, settings: MoviePresentationSettings): List<Movie> =
    movies.map { movie ->
        val (groupId, confidence) = vodLogicalGroup(movie.id, movie.name, movie.year, movie.tmdbId, settings.duplicateHandlingMode)
        movie.copy(logicalGroupId = groupId, duplicateConfidence = confidence)
    }.let(::groupPresentedMovies)

fun groupPresentedMovies(movies: List<Movie>): List<Movie> =
    movies.groupBy { it.logicalGroupId.ifEmpty { "item:${it.id}" } }.values.map { group ->
        if (group.size == 1) group.first() else group.first().copy(variants = group.map { VodMovieVariant(it.id, it.name) })
    }

fun buildPresentedSeries(series: List<Series>, settings: SeriesPresentationSettings): List<Series> =
    series.map { item ->
        val (groupId, confidence) = vodLogicalGroup(item.id, item.name, item.releaseDate, item.tmdbId, settings.duplicateHandlingMode)
        item.copy(logicalGroupId = groupId, duplicateConfidence = confidence)
    }.groupBy { it.logicalGroupId }.values.map { group ->
        if (group.size == 1) group.first() else group.first().copy(variants = group.map { VodSeriesVariant(it.id, it.name) })
    }

/**
 * Lower case letters and digits of the title, without bracketed tags such as "[4K]" or "(HD)".
 */
fun normalizeVodTitle(name: String): String =
    name.replace(Regex("[\\[(][^\\])]*[\\])]"), " ")
        .lowercase(Locale.ROOT)
        .filter(Char::isLetterOrDigit)
