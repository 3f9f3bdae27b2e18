package com.bririro.domain.manager

/**
 * A search history entry in a portable backup.
 */
class PortableSearchHistoryBackup
