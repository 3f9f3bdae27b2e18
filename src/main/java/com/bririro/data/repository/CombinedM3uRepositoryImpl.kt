/*
 * Stores combined M3U profiles through the DAO and merges their members' live categories into one
 * list. Each profile is a named list of providers, each with a priority and an enabled flag.
 * getProfiles builds every profile again through getProfile whenever the profile table or the
 * member table emits, so a change to members alone also refreshes the list. A new member's
 * priority is one above the highest present, while moving and enabling members are left to the
 * DAO. combineCategoryFlows pairs each member with the category flow at the same position, so
 * callers must pass both lists in the same order.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.CombinedM3uDao
import com.bririro.data.local.entity.CombinedM3uProfileMemberEntity
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.model.CombinedM3uProfileMember
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.CombinedCategory
import com.bririro.domain.model.CombinedCategoryBinding
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.CombinedM3uRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import javax.inject.Singleton

@Singleton
class CombinedM3uRepositoryImpl @Inject constructor(
    private val combinedM3uDao: CombinedM3uDao,
    internal val channelRepository: ChannelRepository,
    internal val preferencesRepository: PreferencesRepository
) : CombinedM3uRepository {
    /**
     * The member flow's value is ignored: it is there only so that a member change re-runs the
     * mapping. A profile that getProfile no longer finds is dropped by mapNotNull.
     */
    override fun getProfiles(): Flow<List<CombinedM3uProfile>> =
        combine(combinedM3uDao.getProfiles(), combinedM3uDao.observeMembers()) { profiles, _ -> profiles }
            .map { profiles -> profiles.mapNotNull { getProfile(it.id) } }

    override suspend fun getProfile(profileId: Long): CombinedM3uProfile? {
        // Null when the profile row is missing; members keep the order the DAO returns them in.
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

    /**
     * The name is trimmed and repeated provider ids collapse to their first occurrence before the
     * DAO creates the profile; the DAO's returned id is the result.
     */
    override suspend fun createProfile(name: String, providerIds: List<Long>): Long =
        combinedM3uDao.createProfile(name.trim(), providerIds.distinct())

    override suspend fun renameProfile(profileId: Long, name: String) = combinedM3uDao.renameProfile(profileId, name.trim())

    override suspend fun deleteProfile(profileId: Long) = combinedM3uDao.deleteProfile(profileId)

    override suspend fun addProvider(profileId: Long, providerId: Long) {
        // The new member goes after the highest priority present: priorities 0 and 3 give 4, and
        // with no members -1 + 1 gives 0.
        val next = (combinedM3uDao.getMembers(profileId).maxOfOrNull { it.priority } ?: -1) + 1
        combinedM3uDao.insertMember(CombinedM3uProfileMemberEntity(profileId, providerId, next))
    }

    override suspend fun removeProvider(profileId: Long, providerId: Long) = combinedM3uDao.deleteMember(profileId, providerId)

    override suspend fun setProviderEnabled(profileId: Long, providerId: Long, enabled: Boolean) =
        combinedM3uDao.setMemberEnabled(profileId, providerId, enabled)

    override suspend fun moveProvider(profileId: Long, providerId: Long, up: Boolean) =
        combinedM3uDao.moveMember(profileId, providerId, up)
}

/**
 * The members' live categories as one list: categories of the same name merge into one, bound to
 * each member's category, in the members' priority order (then each member's own order).
 */
internal fun combineCategoryFlows(
    flows: List<Flow<List<Category>>>,
    repository: CombinedM3uRepositoryImpl,
    providerMembers: List<CombinedM3uProfileMember>
): Flow<List<CombinedCategory>> = combine(flows) { perMember ->
    val merged = linkedMapOf<String, CombinedCategory>()
    // zip pairs by position and stops at the shorter list, so surplus flows or members are
    // ignored. sortedBy is stable, so members with equal priority keep their given order.
    providerMembers.zip(perMember.toList()).sortedBy { (member, _) -> member.priority }.forEach { (member, categories) ->
        categories.forEach { category ->
            val key = category.name.trim().lowercase()
            val binding = CombinedCategoryBinding(member.providerId, category.id)
            // The first category seen for a key supplies the merged entry's category, and later
            // ones only add their bindings. linkedMapOf keeps the order in which keys first
            // appeared.
            merged[key] = merged[key]?.let { it.copy(bindings = it.bindings + binding) } ?: CombinedCategory(category, listOf(binding))
        }
    }
    merged.values.toList()
}
