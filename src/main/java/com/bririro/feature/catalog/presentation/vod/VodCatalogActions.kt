package com.bririro.feature.catalog.presentation.vod

import android.view.KeyEvent
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryKind
import com.bririro.domain.trakt.TraktDiscoveryMedia
import kotlinx.coroutines.flow.first

/** The Trakt discovery lists the movie and series catalogs offer as virtual categories. */
object VodBrowseDefaults {
    val TRAKT_TRENDING_MOVIES = TraktDiscoveryCategory(TraktDiscoveryMedia.MOVIE, TraktDiscoveryKind.TRENDING)
    val TRAKT_POPULAR_MOVIES = TraktDiscoveryCategory(TraktDiscoveryMedia.MOVIE, TraktDiscoveryKind.POPULAR)
    val TRAKT_TRENDING_SERIES = TraktDiscoveryCategory(TraktDiscoveryMedia.SHOW, TraktDiscoveryKind.TRENDING)
    val TRAKT_POPULAR_SERIES = TraktDiscoveryCategory(TraktDiscoveryMedia.SHOW, TraktDiscoveryKind.POPULAR)
}

/** Where a held item moves in a reordered group. */
enum class VodReorderMoveDirection { EARLIER, LATER }

/** Up and left move a held item earlier, down and right later; other keys do not move it. */
@JvmName("vodReorderMoveDirectionOf")
fun Int.vodReorderMoveDirection(): VodReorderMoveDirection? = when (this) {
    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT -> VodReorderMoveDirection.EARLIER
    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT -> VodReorderMoveDirection.LATER
    else -> null
}

fun vodReorderMoveDirection(keyCode: Int): VodReorderMoveDirection? = keyCode.vodReorderMoveDirection()

/**
 * A portal's categories less those that repeat the whole catalog; when every category does, all
 * of them stay.
 */
fun keepNonProviderWideCategoriesOrAll(categories: List<Category>, isProviderWide: (Category) -> Boolean): List<Category> =
    categories.keepNonProviderWideCategoriesOrAll(isProviderWide)

@JvmName("keepNonProviderWideCategoriesOrAllOf")
fun List<Category>.keepNonProviderWideCategoriesOrAll(isProviderWide: (Category) -> Boolean): List<Category> =
    filterNot(isProviderWide).ifEmpty { this }

/** Adds or removes an item on the plain favourites list. */
suspend fun setVodFavorite(
    providerId: Long,
    vodId: Long,
    contentType: ContentType,
    isFavorite: Boolean,
    favoriteRepository: FavoriteRepository
) {
    if (isFavorite) favoriteRepository.addFavorite(providerId, vodId, contentType)
    else favoriteRepository.removeFavorite(providerId, vodId, contentType)
}

/**
 * Puts an item in or out of a custom group (a category whose id is the negated group id) and
 * returns the groups, as category ids, that hold it afterwards.
 */
suspend fun updateVodGroupMembership(
    providerId: Long,
    streamId: Long,
    groupId: Long,
    contentType: ContentType,
    included: Boolean,
    favoriteRepository: FavoriteRepository
): Set<Long> {
    if (included) favoriteRepository.addFavorite(providerId, streamId, contentType, -groupId)
    else favoriteRepository.removeFavorite(providerId, streamId, contentType, -groupId)
    return favoriteRepository.getAllFavorites(providerId, contentType).first()
        .filter { it.contentId == streamId }
        .mapNotNull { favorite -> favorite.groupId?.let { -it } }
        .toSet()
}

/**
 * Saves a custom group's new order: its entries are removed and added again in the list's order,
 * as adding puts an entry at the end.
 */
suspend fun <T> saveVodReorder(
    providerId: Long,
    category: Category,
    currentList: List<T>,
    contentType: ContentType,
    favoriteRepository: FavoriteRepository,
    streamId: (T) -> Long
) {
    val groupId = -category.id
    val ids = currentList.map(streamId)
    ids.forEach { favoriteRepository.removeFavorite(providerId, it, contentType, groupId) }
    ids.forEach { favoriteRepository.addFavorite(providerId, it, contentType, groupId) }
}
