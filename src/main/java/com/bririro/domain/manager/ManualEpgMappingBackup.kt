package com.bririro.domain.manager

/**
 * A manual channel-to-guide mapping as stored in a backup.
 */
class ManualEpgMappingBackup
