package com.bririro.domain.manager

/**
 * A combined M3U profile as stored in a backup.
 */
data class CombinedM3uProfileBackup(
    val name: String,
    val enabled: Boolean = true,
    val members: List<CombinedM3uProfileMemberBackup> = emptyList()
)
