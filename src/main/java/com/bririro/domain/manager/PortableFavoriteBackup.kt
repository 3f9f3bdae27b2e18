package com.bririro.domain.manager

/**
 * A favorite in a portable backup.
 */
class PortableFavoriteBackup
