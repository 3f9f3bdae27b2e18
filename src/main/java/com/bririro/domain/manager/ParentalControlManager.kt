package com.bririro.domain.manager

import kotlinx.coroutines.flow.Flow

/**
 * Tracks protected categories unlocked with the PIN during this session.
 */
interface ParentalControlManager {
    fun unlockedCategoriesForProvider(providerId: Long): Flow<Set<Long>>

    fun clearUnlockedCategories(providerId: Long)

    fun unlockCategory(providerId: Long, categoryId: Long)
}
