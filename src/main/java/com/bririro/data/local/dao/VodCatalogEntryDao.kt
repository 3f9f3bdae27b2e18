/*
 * Caches a provider's VOD catalog by category and page. replacePage swaps one page's rows inside a
 * transaction, so readers never see a half-written page. countByCategory tells how much is cached
 * across all pages, and getByCategory streams the category, re-emitting after each write.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.bririro.data.local.entity.VodCatalogEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VodCatalogEntryDao {
    /**
     * Replaces whatever the page held before with items, in one transaction.
     */
    @Transaction
    suspend fun replacePage(providerId: Long, categoryId: Long, page: Int, items: List<VodCatalogEntryEntity>) {
        // Deleting first drops entries the new page no longer lists, which REPLACE alone would
        // leave behind.
        deletePage(providerId, categoryId, page)
        // An empty items list leaves the page with no rows.
        insertAll(items)
    }

    @Query("DELETE FROM vod_catalog_entries WHERE providerId = :providerId AND categoryId = :categoryId AND page = :page")
    suspend fun deletePage(providerId: Long, categoryId: Long, page: Int)

    /**
     * A row whose key clashes with a stored row overwrites it instead of aborting the transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<VodCatalogEntryEntity>)

    /**
     * Counts every cached page of the category, so two stored pages of 20 rows each give 40.
     */
    @Query("SELECT COUNT(*) FROM vod_catalog_entries WHERE providerId = :providerId AND categoryId = :categoryId")
    suspend fun countByCategory(providerId: Long, categoryId: Long): Int

    /**
     * The category's entries in page order, then position within the page.
     */
    @Query("SELECT * FROM vod_catalog_entries WHERE providerId = :providerId AND categoryId = :categoryId ORDER BY page, position")
    fun getByCategory(providerId: Long, categoryId: Long): Flow<List<VodCatalogEntryEntity>>
}
