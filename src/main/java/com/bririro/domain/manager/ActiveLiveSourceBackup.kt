package com.bririro.domain.manager

/**
 * The active live source as stored in a backup.
 */
class ActiveLiveSourceBackup
