package com.bririro.data.repository

import com.bririro.data.local.dao.CombinedM3uDao
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.model.CombinedM3uProfileMember
import com.bririro.domain.repository.CombinedM3uRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import javax.inject.Singleton

@Singleton
class CombinedM3uRepositoryImpl @Inject constructor(
    private val combinedM3uDao: CombinedM3uDao
) : CombinedM3uRepository {
    override fun getProfiles(): Flow<List<CombinedM3uProfile>> =
        combinedM3uDao.getProfiles().map { profiles -> profiles.mapNotNull { getProfile(it.id) } }

    override suspend fun getProfile(profileId: Long): CombinedM3uProfile? {
        val profile = combinedM3uDao.getProfile(profileId) ?: return null
        return CombinedM3uProfile(
            id = profile.id,
            name = profile.name,
            enabled = profile.enabled,
            members = combinedM3uDao.getMembers(profileId).map {
                CombinedM3uProfileMember(providerId = it.providerId, priority = it.priority, enabled = it.enabled)
            }
        )
    }
}
