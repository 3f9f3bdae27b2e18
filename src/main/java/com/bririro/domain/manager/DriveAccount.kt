/*
 * Identifies a Drive account, where the email and the display name may each be null.
 */
package com.bririro.domain.manager

data class DriveAccount(
    val email: String?,
    val displayName: String?
)
