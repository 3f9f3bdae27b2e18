/*
 * Keeps a provider's favorites and the user's groups for them in two DAOs, and maps the stored
 * rows to domain models. Reads are DAO Flows mapped row by row, so observers get a new list
 * whenever the tables change, while writes are one-shot suspend calls. Each favorite has a
 * position within the list named by its provider, content type and groupId. addFavorite appends to
 * the end of that list through nextPosition, and reorderFavorites rewrites positions from an order
 * the caller gives. Favorites and groups are linked only through groupId.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.FavoriteDao
import com.bririro.data.local.dao.VirtualGroupDao
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.Result
import com.bririro.domain.model.VirtualGroup
import com.bririro.domain.repository.FavoriteRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class FavoriteRepositoryImpl @Inject constructor(
    private val favoriteDao: FavoriteDao,
    private val virtualGroupDao: VirtualGroupDao
) : FavoriteRepository {
    override fun getAllFavorites(providerId: Long, contentType: ContentType): Flow<List<Favorite>> =
        favoriteDao.getAll(providerId, contentType).map { rows -> rows.map { it.toDomain() } }

    override fun getFavorites(providerIds: List<Long>): Flow<List<Favorite>> =
        favoriteDao.getByProviders(providerIds).map { rows -> rows.map { it.toDomain() } }

    override fun getGroups(providerIds: List<Long>, contentType: ContentType): Flow<List<VirtualGroup>> =
        FavoriteGroupsMappingFlow(virtualGroupDao.getByProviders(providerIds, contentType))

    override suspend fun isFavorite(providerId: Long, contentId: Long, contentType: ContentType): Boolean =
        favoriteDao.isFavorite(providerId, contentId, contentType)

    /**
     * The new entry goes to the end of its list; an entry already in the list stays where it is.
     */
    override suspend fun addFavorite(
        providerId: Long,
        contentId: Long,
        contentType: ContentType,
        groupId: Long?
    ): Result<Unit> = try {
        // isInList is checked before inserting, so adding an entry a second time keeps the
        // existing row and its position. nextPosition is only read when a row is actually
        // inserted.
        if (!favoriteDao.isInList(providerId, contentId, contentType, groupId)) favoriteDao.insert(
            FavoriteEntity(
                providerId = providerId,
                contentId = contentId,
                contentType = contentType,
                groupId = groupId,
                position = favoriteDao.nextPosition(providerId, contentType, groupId),
                addedAt = System.currentTimeMillis()
            )
        )
        // Success is also returned when the entry was already in the list and nothing was written.
        Result.success(Unit)
    } catch (e: android.database.SQLException) {
        // Only android.database.SQLException becomes an error result; any other exception
        // propagates to the caller.
        Result.error("Could not add the favorite", e)
    }

    override suspend fun removeFavorite(providerId: Long, contentId: Long, contentType: ContentType, groupId: Long?) {
        // This returns nothing and does not report whether a row matched.
        favoriteDao.delete(providerId, contentId, contentType, groupId)
    }

    /**
     * Returns the Long that virtualGroupDao.insert gives for the new group row.
     */
    override suspend fun createGroup(providerId: Long, name: String, contentType: ContentType): Long =
        virtualGroupDao.insert(
            VirtualGroupEntity(providerId = providerId, name = name, contentType = contentType, createdAt = System.currentTimeMillis())
        )

    override suspend fun renameGroup(groupId: Long, name: String) = virtualGroupDao.rename(groupId, name)

    override suspend fun deleteGroup(groupId: Long) = virtualGroupDao.delete(groupId)

    /**
     * Positions are the 0-based indexes of contentIds. For [7, 3, 9], content 7 gets position 0,
     * content 3 gets 1 and content 9 gets 2. Each id is written with its own setPosition call, and
     * only the ids passed are written here.
     */
    override suspend fun reorderFavorites(providerId: Long, contentType: ContentType, groupId: Long?, contentIds: List<Long>) {
        contentIds.forEachIndexed { position, contentId ->
            favoriteDao.setPosition(providerId, contentId, contentType, groupId, position)
        }
    }

    /**
     * addedAt is stored on the entity but is not carried into the domain Favorite.
     */
    private fun FavoriteEntity.toDomain(): Favorite = Favorite(
        id = id,
        providerId = providerId,
        contentId = contentId,
        contentType = contentType,
        groupId = groupId,
        position = position,
        remoteContentId = remoteContentId
    )
}
