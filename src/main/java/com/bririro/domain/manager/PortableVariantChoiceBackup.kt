package com.bririro.domain.manager

/**
 * A chosen stream variant in a portable backup.
 */
class PortableVariantChoiceBackup
