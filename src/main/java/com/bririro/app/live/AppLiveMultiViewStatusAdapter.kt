/*
 * Publishes live multi-view status by combining the manager's slot list with the centered two-slot
 * layout preference. The injected constructor supplies those two sources, and the primary
 * constructor accepts any two flows.
 */
package com.bririro.app.live

import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Channel
import com.bririro.feature.live.api.LiveMultiViewStatus
import com.bririro.feature.live.api.LiveMultiViewStatusPort
import com.bririro.feature.playback.multiview.MultiViewManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

@Singleton
class AppLiveMultiViewStatusAdapter(
    slots: Flow<List<Channel?>>,
    centeredCompactLayoutEnabled: Flow<Boolean>,
) : LiveMultiViewStatusPort {

    /**
     * Combine emits once both flows have produced a value, then again whenever either one changes.
     */
    override val status: Flow<LiveMultiViewStatus> =
        combine(slots, centeredCompactLayoutEnabled) { slots, centeredCompactLayout ->
            LiveMultiViewStatus(
                channelCount = slots.count { it != null },
                slotCapacity = if (centeredCompactLayout) 2 else 4,
            )
        }

    @Inject
    constructor(
        multiViewManager: MultiViewManager,
        preferencesRepository: PreferencesRepository,
    ) : this(
        multiViewManager.slots,
        preferencesRepository.multiViewCenterTwoSlotLayout,
    )
}
