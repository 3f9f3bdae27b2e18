package com.bririro.data.preferences

/**
 * The stored parental PIN as a backup carries it: the hash and its Base64 salt, never the PIN.
 */
data class ParentalPinBackupData(
    val hash: String,
    val saltBase64: String
)
