package com.bririro.domain.manager

/**
 * A per-title preference in a portable backup.
 */
class PortableContentPreferenceBackup
