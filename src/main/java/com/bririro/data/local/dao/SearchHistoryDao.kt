/*
 * Keeps each provider's search history, read newest first and cleared per provider.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchHistoryDao {
    /**
     * When searchedAt is equal, the higher id comes first. Only the given provider's entries are
     * emitted, at most limit of them.
     */
    @Query("SELECT * FROM search_history WHERE providerId = :providerId ORDER BY searchedAt DESC, id DESC LIMIT :limit")
    fun getRecent(providerId: Long, limit: Int): Flow<List<SearchHistoryEntity>>

    /**
     * Running a stored query again replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: SearchHistoryEntity)

    /**
     * Leaves the search history of other providers untouched.
     */
    @Query("DELETE FROM search_history WHERE providerId = :providerId")
    suspend fun clear(providerId: Long)
}
