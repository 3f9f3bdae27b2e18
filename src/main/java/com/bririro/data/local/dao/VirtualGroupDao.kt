/*
 * Keeps user-made virtual groups: reads return every group of the given providers and one content
 * type as a Flow, while insert, delete and rename each act on one row.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.Flow

@Dao
interface VirtualGroupDao {
    /**
     * An id tie-break gives groups with equal position a fixed order, and an empty providerIds
     * list matches no rows.
     */
    @Query("SELECT * FROM virtual_groups WHERE providerId IN (:providerIds) AND contentType = :contentType ORDER BY position, id")
    fun getByProviders(providerIds: List<Long>, contentType: ContentType): Flow<List<VirtualGroupEntity>>

    /**
     * Returns the new row id, and with no conflict strategy a key clash throws.
     */
    @Insert
    suspend fun insert(group: VirtualGroupEntity): Long

    /**
     * The favourites filed in the group go with it.
     */
    @Query("DELETE FROM virtual_groups WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * An unknown id updates nothing.
     */
    @Query("UPDATE virtual_groups SET name = :name WHERE id = :id")
    suspend fun rename(id: Long, name: String)
}
