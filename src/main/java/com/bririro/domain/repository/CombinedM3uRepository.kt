package com.bririro.domain.repository

import com.bririro.domain.model.CombinedM3uProfile
import kotlinx.coroutines.flow.Flow

interface CombinedM3uRepository {
    fun getProfiles(): Flow<List<CombinedM3uProfile>>


    suspend fun getProfile(profileId: Long): CombinedM3uProfile?
}
