package com.bririro.domain.repository

/**
 * Downloads of content for offline playback.
 */
interface DownloadManager
