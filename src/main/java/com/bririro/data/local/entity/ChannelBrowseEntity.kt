package com.bririro.data.local.entity

/**
 * Query result row: a channel with the name of its category.
 */
data class ChannelBrowseEntity(
    val id: Long = 0,
    val providerId: Long = 0,
    val streamId: Long = 0,
    val name: String,
    val streamUrl: String = "",
    val number: Int = 0,
    val logoUrl: String? = null,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val epgChannelId: String? = null,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val catchUpSupported: Boolean = false,
    val catchUpDays: Int = 0,
    val logicalGroupId: String = "",
    val isDecorative: Boolean = false,
    val errorCount: Int = 0
)
