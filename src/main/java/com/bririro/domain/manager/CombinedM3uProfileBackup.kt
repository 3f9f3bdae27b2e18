package com.bririro.domain.manager

/**
 * A combined M3U profile as stored in a backup.
 */
class CombinedM3uProfileBackup
