package com.bririro.domain.repository

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.Result
import com.bririro.domain.model.VirtualGroup
import kotlinx.coroutines.flow.Flow

/**
 * Favorites and the custom groups they can be filed in. A null groupId is the plain favorites
 * list; a group's entries carry that group's id.
 */
interface FavoriteRepository {
    /**
     * Every favorite of the type for the provider, grouped or not.
     */
    fun getAllFavorites(providerId: Long, contentType: ContentType): Flow<List<Favorite>>

    fun getFavorites(providerIds: List<Long>): Flow<List<Favorite>>

    fun getGroups(providerIds: List<Long>, contentType: ContentType): Flow<List<VirtualGroup>>

    suspend fun isFavorite(providerId: Long, contentId: Long, contentType: ContentType): Boolean

    suspend fun addFavorite(
        providerId: Long,
        contentId: Long,
        contentType: ContentType,
        groupId: Long? = null
    ): Result<Unit>

    suspend fun removeFavorite(
        providerId: Long,
        contentId: Long,
        contentType: ContentType,
        groupId: Long? = null
    )

    /**
     * Creates an empty custom group and returns its id.
     */
    suspend fun createGroup(providerId: Long, name: String, contentType: ContentType): Long

    suspend fun renameGroup(groupId: Long, name: String)

    /**
     * Deletes the group with the favourites filed in it.
     */
    suspend fun deleteGroup(groupId: Long)

    /**
     * Stores the order of a list (plain favourites for a null groupId) as the given content ids.
     */
    suspend fun reorderFavorites(providerId: Long, contentType: ContentType, groupId: Long?, contentIds: List<Long>)
}
