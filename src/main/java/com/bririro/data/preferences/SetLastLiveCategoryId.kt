/*
 * Saves a category ID under whichever Long key the caller supplies, overwriting any earlier value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal suspend fun MutablePreferences.setLastLiveCategoryId(key: Preferences.Key<Long>, categoryId: Long) {
    this[key] = categoryId
}
