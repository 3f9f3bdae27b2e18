/*
 * Keeps favourites per provider and content type, each either in the plain list (groupId null) or
 * in a group, with a position ordering each list. Inserts take their position from nextPosition,
 * and moves write it with setPosition.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    /**
     * Every favourite of the type for the provider, grouped or not, in position order.
     */
    @Query("SELECT * FROM favorites WHERE providerId = :providerId AND contentType = :contentType ORDER BY position, id")
    fun getAll(providerId: Long, contentType: ContentType): Flow<List<FavoriteEntity>>

    /**
     * Mixes all content types and groups of the given providers.
     */
    @Query("SELECT * FROM favorites WHERE providerId IN (:providerIds) ORDER BY position, id")
    fun getByProviders(providerIds: List<Long>): Flow<List<FavoriteEntity>>

    /**
     * Ignores groupId, so an item in any group counts as a favourite.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE providerId = :providerId AND contentId = :contentId AND contentType = :contentType)")
    suspend fun isFavorite(providerId: Long, contentId: Long, contentType: ContentType): Boolean

    @Query(
        """
        SELECT EXISTS(SELECT 1 FROM favorites
        WHERE providerId = :providerId AND contentId = :contentId AND contentType = :contentType AND groupId IS :groupId)
        """
    )
    /**
     * IS instead of = makes a null groupId match stored nulls, so null checks the plain list.
     */
    suspend fun isInList(providerId: Long, contentId: Long, contentType: ContentType, groupId: Long?): Boolean

    /**
     * The next free position in a list; groupId null is the plain favourites list.
     */
    @Query(
        """
        SELECT COALESCE(MAX(position) + 1, 0) FROM favorites
        WHERE providerId = :providerId AND contentType = :contentType AND groupId IS :groupId
        """
    )
    /**
     * Positions 0, 1 and 4 give 5; an empty list gives a null MAX, so COALESCE yields 0.
     */
    suspend fun nextPosition(providerId: Long, contentType: ContentType, groupId: Long?): Int

    @Insert
    suspend fun insert(favorite: FavoriteEntity): Long

    @Query(
        """
        DELETE FROM favorites
        WHERE providerId = :providerId AND contentId = :contentId AND contentType = :contentType AND groupId IS :groupId
        """
    )
    /**
     * Removes the item only from the list that groupId names; its copies in other lists stay.
     */
    suspend fun delete(providerId: Long, contentId: Long, contentType: ContentType, groupId: Long?)

    @Query(
        """
        UPDATE favorites SET position = :position
        WHERE providerId = :providerId AND contentId = :contentId AND contentType = :contentType AND groupId IS :groupId
        """
    )
    /**
     * Changes one item's position without shifting the others, so items with equal positions are
     * ordered by id.
     */
    suspend fun setPosition(providerId: Long, contentId: Long, contentType: ContentType, groupId: Long?, position: Int)
}
