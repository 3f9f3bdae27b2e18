/*
 * Holds one provider reference with its priority; enabled defaults to true.
 */
package com.bririro.domain.manager

data class CombinedM3uProfileMemberBackup(
    val provider: BackupProviderReference,
    val priority: Int,
    val enabled: Boolean = true
)
