package com.bririro.domain.manager

/**
 * An M3U category classification rule as stored in a backup.
 */
class M3uClassificationRuleBackup
