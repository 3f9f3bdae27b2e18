package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import com.bririro.data.local.entity.CombinedM3uProfileEntity
import com.bririro.data.local.entity.CombinedM3uProfileMemberEntity

@Dao
interface CombinedM3uDao {
    @Query("SELECT * FROM combined_m3u_profiles ORDER BY id")
    fun getProfiles(): Flow<List<CombinedM3uProfileEntity>>

    @Query("SELECT * FROM combined_m3u_profiles WHERE id = :profileId")
    suspend fun getProfile(profileId: Long): CombinedM3uProfileEntity?

    /**
     * Lowest priority first.
     */
    @Query("SELECT * FROM combined_m3u_profile_members WHERE profileId = :profileId ORDER BY priority, providerId")
    suspend fun getMembers(profileId: Long): List<CombinedM3uProfileMemberEntity>
}
