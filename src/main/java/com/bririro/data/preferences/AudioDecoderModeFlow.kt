/*
 * Presents a preferences flow as a flow of audio DecoderMode values, one emitted for every
 * upstream snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.DecoderMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AudioDecoderModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<DecoderMode> {
    override suspend fun collect(collector: FlowCollector<DecoderMode>) {
        // A new collector wraps each downstream, so separate collections share no state.
        upstream.collect(AudioDecoderModeCollector(collector))
    }
}
