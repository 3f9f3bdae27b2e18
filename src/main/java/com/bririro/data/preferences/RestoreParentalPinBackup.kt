/*
 * Writes a backed-up parental PIN hash and salt into preferences, or clears both when the backup
 * is missing or has a blank field.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal fun MutablePreferences.restoreParentalPinBackup(backup: ParentalPinBackupData?) {
    if (backup == null || backup.hash.isBlank() || backup.saltBase64.isBlank()) {
        remove(PreferencesKeys.PARENTAL_PIN_HASH)
        remove(PreferencesKeys.PARENTAL_PIN_SALT)
        remove(PreferencesKeys.LEGACY_PARENTAL_PIN)
        return
    }

    this[PreferencesKeys.PARENTAL_PIN_HASH] = backup.hash
    this[PreferencesKeys.PARENTAL_PIN_SALT] = backup.saltBase64
    // Both paths remove the legacy PIN key, so afterwards only the hash and salt can hold a PIN.
    remove(PreferencesKeys.LEGACY_PARENTAL_PIN)
}
