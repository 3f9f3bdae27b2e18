/*
 * Stores a content type as its enum name under whichever string key the caller passes.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.ContentType

internal fun MutablePreferences.setLastSplitCatalogType(key: Preferences.Key<String>, type: ContentType) {
    set(key, type.name)
}
