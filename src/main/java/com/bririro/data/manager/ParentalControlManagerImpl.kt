package com.bririro.data.manager

import com.bririro.domain.manager.ParentalControlManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Keeps the categories unlocked with the PIN in memory, so they lock again when the app restarts.
 */
@Singleton
class ParentalControlManagerImpl @Inject constructor() : ParentalControlManager {
    private val unlocked = MutableStateFlow<Map<Long, Set<Long>>>(emptyMap())

    override fun unlockedCategoriesForProvider(providerId: Long): Flow<Set<Long>> =
        unlocked.map { it[providerId].orEmpty() }

    override fun clearUnlockedCategories(providerId: Long) {
        unlocked.update { it - providerId }
    }
}
