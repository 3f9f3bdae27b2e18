package com.bririro.domain.settings

/**
 * Audio and subtitle track choices remembered for VOD playback, either globally or for one
 * VodTrackPreferenceScope. The preferences store encodes and decodes them.
 */
class VodTrackPreferences
