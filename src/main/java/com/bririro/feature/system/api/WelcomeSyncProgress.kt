package com.bririro.feature.system.api

import com.bririro.domain.sync.Section

/**
 * The first sync's progress as the welcome screen shows it. A total of zero or less has no known
 * end.
 */
data class WelcomeSyncProgress(
    val section: Section,
    val current: Int,
    val total: Int,
    val currentLabel: String,
    val itemsIndexed: Int,
)
