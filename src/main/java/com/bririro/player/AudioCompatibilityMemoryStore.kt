package com.bririro.player

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Remembers the audio outputs that failed on this device, so playback can avoid them next time.
 */
@Singleton
class AudioCompatibilityMemoryStore @Inject constructor()
