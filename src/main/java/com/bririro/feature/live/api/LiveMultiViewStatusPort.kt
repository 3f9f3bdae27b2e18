/*
 * Exposes multi-view status as a flow that observers collect for updates.
 */
package com.bririro.feature.live.api

import kotlinx.coroutines.flow.Flow

interface LiveMultiViewStatusPort {
    val status: Flow<LiveMultiViewStatus>
}
