package com.bririro.data.sync

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The provider syncs' life across app starts.
 */
@Singleton
class ProviderSyncLifecycle @Inject constructor()
