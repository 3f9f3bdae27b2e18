package com.bririro.domain.manager

/**
 * A manual guide mapping in a portable backup, format version 14.
 */
class PortableManualEpgMappingV14Backup
