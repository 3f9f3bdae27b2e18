package com.bririro.domain.manager

/**
 * An M3U category classification rule as stored in a backup. providerId is the provider's id in
 * the backup's provider list, target an M3uClassificationTarget name.
 */
data class M3uClassificationRuleBackup(
    val providerId: Long,
    val categoryId: Long,
    val categoryName: String,
    val target: String
)
