package com.bririro.domain.manager

/**
 * An EPG source assigned to a provider, as stored in a backup.
 */
class ProviderEpgAssignmentBackup
