/*
 * Increments the stored import generation, treating a missing value as 0 so the first call stores
 * 1, and also hands the new value back through nextGeneration.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

internal suspend fun MutablePreferences.bumpXtreamTextImportGeneration(
    nextGeneration: Ref.LongRef
) {
    nextGeneration.element = (this[PreferencesRepository.PreferencesKeys.XTREAM_TEXT_IMPORT_GENERATION] ?: 0L) + 1L
    this[PreferencesRepository.PreferencesKeys.XTREAM_TEXT_IMPORT_GENERATION] = nextGeneration.element
}
