package com.bririro.domain.manager

/**
 * A hidden title in a portable backup.
 */
class PortableHiddenContentBackup
