/*
 * Maps a stored string preference to a content type, emitting one value for each upstream
 * preferences emission.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSplitCatalogTypeFlow(
    private val flow: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<ContentType> {
    override suspend fun collect(collector: FlowCollector<ContentType>) {
        flow.collect { preferences ->
            val value = preferences[key]?.takeIf { it == ContentType.SERIES.name } ?: ContentType.MOVIE.name
            collector.emit(ContentType.valueOf(value))
        }
    }
}
