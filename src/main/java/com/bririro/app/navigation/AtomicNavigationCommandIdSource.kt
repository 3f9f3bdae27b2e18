package com.bririro.app.navigation

import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject

/**
 * Ids count up from 1 for each instance.
 */
class AtomicNavigationCommandIdSource @Inject constructor() : NavigationCommandIdSource {
    private val lastId = AtomicLong()

    override fun nextId(): Long = lastId.incrementAndGet()
}
