package com.bririro.domain.repository

import com.bririro.domain.model.CombinedM3uProfile

interface CombinedM3uRepository {
    suspend fun getProfile(profileId: Long): CombinedM3uProfile?
}
