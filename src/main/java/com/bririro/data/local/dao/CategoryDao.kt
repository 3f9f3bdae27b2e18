package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.CategoryEntity

@Dao
interface CategoryDao {
    /**
     * type is a ContentType name. Rows come in the provider's order.
     */
    @Query("SELECT * FROM categories WHERE providerId = :providerId AND type = :type ORDER BY providerOrder, id")
    suspend fun getByProviderAndTypeSync(providerId: Long, type: String): List<CategoryEntity>

    /**
     * A row with the same provider, type and category id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<CategoryEntity>)
}
