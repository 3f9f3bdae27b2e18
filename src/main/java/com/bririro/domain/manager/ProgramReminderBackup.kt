package com.bririro.domain.manager

/**
 * A program reminder as stored in a backup.
 */
class ProgramReminderBackup
