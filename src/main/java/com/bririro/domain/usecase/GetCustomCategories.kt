package com.bririro.domain.usecase

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.FavoriteRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The user's custom favorite groups of one provider and content type, as virtual categories.
 * A group's category id is the negated group id, the key its favorites are filed under.
 */
class GetCustomCategories @Inject constructor(
    private val favoriteRepository: FavoriteRepository
) {
    operator fun invoke(providerId: Long, contentType: ContentType): Flow<List<Category>> =
        favoriteRepository.getGroups(listOf(providerId), contentType).map { groups ->
            groups.map { group ->
                Category(
                    id = -group.id,
                    name = group.name,
                    type = contentType,
                    isVirtual = true
                )
            }
        }
}
