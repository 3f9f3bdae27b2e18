/*
 * Manages combined M3U profiles and their member providers, each member holding a priority and an
 * enabled flag. createProfile and moveMember are default methods wrapped in @Transaction, so their
 * several inserts or updates commit together. moveMember reads through getMembers and rewrites
 * priorities through setMemberPriority.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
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

    /** Every profile's members, so that a change of a member is seen by the profiles' readers. */
    @Query("SELECT * FROM combined_m3u_profile_members ORDER BY profileId, priority, providerId")
    fun observeMembers(): Flow<List<CombinedM3uProfileMemberEntity>>

    /**
     * Uses the default ABORT strategy and returns the new row id, which createProfile uses as the
     * members' profileId.
     */
    @Insert
    suspend fun insertProfile(profile: CombinedM3uProfileEntity): Long

    /**
     * A member clashing with a stored key is skipped without error, keeping the stored priority
     * and enabled flag.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMember(member: CombinedM3uProfileMemberEntity)

    @Query("UPDATE combined_m3u_profiles SET name = :name WHERE id = :profileId")
    suspend fun renameProfile(profileId: Long, name: String)

    @Query("DELETE FROM combined_m3u_profiles WHERE id = :profileId")
    suspend fun deleteProfile(profileId: Long)

    /**
     * Removes one member without renumbering, so the remaining priorities can have a gap until
     * moveMember rewrites them.
     */
    @Query("DELETE FROM combined_m3u_profile_members WHERE profileId = :profileId AND providerId = :providerId")
    suspend fun deleteMember(profileId: Long, providerId: Long)

    @Query("UPDATE combined_m3u_profile_members SET enabled = :enabled WHERE profileId = :profileId AND providerId = :providerId")
    suspend fun setMemberEnabled(profileId: Long, providerId: Long, enabled: Boolean)

    @Query("UPDATE combined_m3u_profile_members SET priority = :priority WHERE profileId = :profileId AND providerId = :providerId")
    suspend fun setMemberPriority(profileId: Long, providerId: Long, priority: Int)

    /** A profile with its members in the given order. */
    @Transaction
    suspend fun createProfile(name: String, providerIds: List<Long>): Long {
        val profileId = insertProfile(CombinedM3uProfileEntity(name = name))
        // The list index is the member's third constructor value, so the given order becomes
        // ascending priorities starting from 0.
        providerIds.forEachIndexed { index, providerId -> insertMember(CombinedM3uProfileMemberEntity(profileId, providerId, index)) }
        return profileId
    }

    /** The member swaps places with its neighbour above (up) or below; the priorities are renumbered in order. */
    @Transaction
    suspend fun moveMember(profileId: Long, providerId: Long, up: Boolean) {
        val members = getMembers(profileId).toMutableList()
        val index = members.indexOfFirst { it.providerId == providerId }
        val target = if (up) index - 1 else index + 1
        // Returns without change for an unknown provider or a move past either end, such as moving
        // the first member up.
        if (index < 0 || target !in members.indices) return
        // With [A, B, C] and C moved up: index is 2 and target is 1, giving [A, C, B].
        members.add(target, members.removeAt(index))
        // Writes 0 to n-1 for every member, not just the two swapped, which also closes gaps left
        // by deleted members.
        members.forEachIndexed { priority, member -> setMemberPriority(profileId, member.providerId, priority) }
    }
}
