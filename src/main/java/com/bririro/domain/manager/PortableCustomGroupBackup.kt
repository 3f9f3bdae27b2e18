package com.bririro.domain.manager

/**
 * A custom favorites group in a portable backup.
 */
class PortableCustomGroupBackup
