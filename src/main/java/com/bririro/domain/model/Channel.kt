package com.bririro.domain.model

/**
 * A live channel as the browse, guide and player screens show it. id is the local row id and
 * streamId the provider's id. When several uploads of one channel are grouped, this is the chosen
 * representative and variants lists every upload, itself included; the uploads share logicalGroupId.
 */
data class Channel(
    val id: Long = 0,
    val providerId: Long = 0,
    val name: String = "",
    val streamId: Long = 0,
    val streamUrl: String = "",
    val number: Int = 0,
    val logoUrl: String? = null,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val epgChannelId: String? = null,
    val currentProgram: Program? = null,
    val isFavorite: Boolean = false,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val catchUpSupported: Boolean = false,
    val catchUpDays: Int = 0,
    val variants: List<LiveChannelVariant> = emptyList(),
    val logicalGroupId: String = ""
)

/**
 * One upload of a grouped channel; rawChannelId is its row id and originalName the name the
 * provider gave it. errorCount counts failed playbacks, so variants that fail less sort first.
 */
data class LiveChannelVariant(
    val rawChannelId: Long,
    val originalName: String,
    val errorCount: Int = 0
)

/**
 * What playback last observed for one live upload; lastSuccessfulAt is epoch milliseconds.
 */
data class LiveChannelObservedQuality(
    val lastSuccessfulAt: Long
)
