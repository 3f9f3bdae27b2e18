package com.bririro.domain.repository

import com.bririro.domain.model.CombinedM3uProfile
import kotlinx.coroutines.flow.Flow

interface CombinedM3uRepository {
    fun getProfiles(): Flow<List<CombinedM3uProfile>>


    suspend fun getProfile(profileId: Long): CombinedM3uProfile?

    /** A new profile of these providers, in this order; its id. */
    suspend fun createProfile(name: String, providerIds: List<Long>): Long

    suspend fun renameProfile(profileId: Long, name: String)

    suspend fun deleteProfile(profileId: Long)

    /** Adds the provider last in the profile's order. */
    suspend fun addProvider(profileId: Long, providerId: Long)

    suspend fun removeProvider(profileId: Long, providerId: Long)

    suspend fun setProviderEnabled(profileId: Long, providerId: Long, enabled: Boolean)

    suspend fun moveProvider(profileId: Long, providerId: Long, up: Boolean)
}
