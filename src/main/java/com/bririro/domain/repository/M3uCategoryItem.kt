package com.bririro.domain.repository

/**
 * One channel of an M3U category under review for reclassification.
 */
data class M3uCategoryItem(
    val channelId: Long,
    val name: String = ""
)
