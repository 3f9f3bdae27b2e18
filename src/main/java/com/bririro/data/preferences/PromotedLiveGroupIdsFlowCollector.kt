/*
 * Parses the stored id list from each Preferences snapshot into a Set<Long> and emits one set per
 * snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.FlowCollector

class PromotedLiveGroupIdsFlowCollector(
    private val collector: FlowCollector<Set<Long>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Stored as a comma-separated list; entries that are not valid longs are skipped.
        val promotedGroups = value[PreferencesKeys.PROMOTED_LIVE_GROUP_IDS]
            ?.split(",")
            ?.mapNotNull { it.toLongOrNull() }
            ?.toSet()
            ?: emptySet()
        // For example, "3,x,3,7" yields {3, 7}, and " 7" would be dropped because spaces are not
        // trimmed; an unset key emits an empty set.
        collector.emit(promotedGroups)
    }
}
