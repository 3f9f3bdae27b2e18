/*
 * Collects emitted scroll positions into a shared map, always under the same key.
 */
package com.bririro.feature.settings.presentation

import kotlinx.coroutines.flow.FlowCollector

private class ScrollPositionSaver<T>(
    private val savedScrollPositions: MutableMap<String, SettingsScrollPosition>,
    private val activeScrollKey: String
) : FlowCollector<SettingsScrollPosition> {
    /**
     * Each emission overwrites the previous entry for the key, and the replaced value is
     * discarded.
     */
    override suspend fun emit(
        value: SettingsScrollPosition
    )= savedScrollPositions.put(activeScrollKey, value).let { Unit }
}
