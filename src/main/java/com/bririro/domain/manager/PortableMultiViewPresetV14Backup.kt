package com.bririro.domain.manager

/**
 * A multi-view preset in a portable backup, format version 14.
 */
class PortableMultiViewPresetV14Backup
