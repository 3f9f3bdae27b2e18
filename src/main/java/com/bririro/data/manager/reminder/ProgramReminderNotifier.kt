package com.bririro.data.manager.reminder

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the notification of a program reminder when its alarm fires.
 */
@Singleton
class ProgramReminderNotifier @Inject constructor(
    @ApplicationContext private val context: Context
)
