package com.bririro.domain.manager

/**
 * A playback history entry in a portable backup.
 */
class PortablePlaybackHistoryBackup
