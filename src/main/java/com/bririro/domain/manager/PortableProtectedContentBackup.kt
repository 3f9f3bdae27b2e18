package com.bririro.domain.manager

/**
 * A PIN-protected title in a portable backup.
 */
class PortableProtectedContentBackup
