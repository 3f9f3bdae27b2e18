/*
 * Turns loader results into domain categories, substituting a catch-all "*" record when the movie
 * or series list is empty. Each record is bound on the provider, given a synthetic id and cached
 * per type, then flagged as adult by its name.
 */
package com.bririro.data.remote.stalker

import com.bririro.data.util.AdultContentClassifier
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result

/**
 * Loads categories, falling back to a catch-all category for movies and series,
 * binds their remote ids and caches the resulting seeds on the provider.
 */
class CategoryMapper(
    private val loader: suspend (StalkerSession, StalkerDeviceProfile) -> Result<List<StalkerCategoryRecord>>,
    private val provider: StalkerProvider,
    private val type: ContentType
) {
    /**
     * providerProfile is never read; the device profile comes from the provider instead.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(session: StalkerSession, providerProfile: StalkerProviderProfile): Result<List<Category>> {
        val profile = provider.currentDeviceProfile()
        // Errors pass through with their message and exception, and a Loading result also becomes
        // an error.
        val categories = when (val result = loader(session, profile)) {
            is Result.Success -> result.data
            is Result.Error -> return Result.error(result.message, result.exception)
            is Result.Loading -> return Result.error("Unexpected loading state")
        }.ifEmpty {
            when (type) {
                ContentType.MOVIE -> listOf(StalkerCategoryRecord(id = "*", name = "All Movies"))
                ContentType.SERIES -> listOf(StalkerCategoryRecord(id = "*", name = "All Series"))
                else -> emptyList()
            }
        }
        provider.bindCategoryRemoteIds(type, categories)
        val seeds = categories.map { record ->
            val remoteId = record.id.ifBlank { record.name }
            val syntheticId = provider.syntheticCategoryId(type, remoteId)
            StalkerProvider.CategorySeed(syntheticId, record.id, record.name)
        }
        // Replaces the whole cached seed list for this type on every call.
        provider.categoryCache[type] = seeds
        return Result.success(
            seeds.map { seed ->
                Category(
                    id = seed.id,
                    name = seed.name,
                    type = type,
                    isAdult = AdultContentClassifier.isAdultCategoryName(seed.name)
                )
            }
        )
    }
}
