/*
 * Reads one provider's categories of one content type, either once or as a Flow that emits again
 * after table changes, and sets or lists the per-category user protection flag.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * type is a ContentType name. Rows come in the provider's order.
     */
    @Query("SELECT * FROM categories WHERE providerId = :providerId AND type = :type ORDER BY providerOrder, id")
    suspend fun getByProviderAndTypeSync(providerId: Long, type: String): List<CategoryEntity>

    /**
     * The type is part of the match, so the same categoryId under another type is untouched; when
     * no row matches, nothing changes.
     */
    @Query("UPDATE categories SET isUserProtected = :isProtected WHERE providerId = :providerId AND categoryId = :categoryId AND type = :type")
    suspend fun setUserProtected(providerId: Long, categoryId: Long, type: String, isProtected: Boolean)

    /**
     * Covers all providers and types, ordered for a stable listing.
     */
    @Query("SELECT * FROM categories WHERE isUserProtected = 1 ORDER BY providerId, type, categoryId")
    suspend fun getUserProtectedSync(): List<CategoryEntity>

    @Query("SELECT * FROM categories WHERE providerId = :providerId AND type = :type ORDER BY providerOrder, id")
    fun getByProviderAndType(providerId: Long, type: String): Flow<List<CategoryEntity>>

    /**
     * A row with the same provider, type and category id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<CategoryEntity>)
}
