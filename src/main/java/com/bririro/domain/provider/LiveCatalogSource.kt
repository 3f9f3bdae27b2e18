/*
 * Loads live categories and channels as Results; the streams call takes an optional category id,
 * null by default.
 */
package com.bririro.domain.provider

import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Result

interface LiveCatalogSource {
    suspend fun getLiveCategories(): Result<List<Category>>
    suspend fun getLiveStreams(categoryId: Long? = null): Result<List<Channel>>
}
