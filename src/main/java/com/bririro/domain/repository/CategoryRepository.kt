/*
 * Gives one provider's categories of one content type as Flows, either all of them or only the
 * favourites.
 */
package com.bririro.domain.repository

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.Flow

interface CategoryRepository {
    fun getCategories(providerId: Long, contentType: ContentType): Flow<List<Category>>

    fun getFavoriteCategories(providerId: Long, contentType: ContentType): Flow<List<Category>>
}
