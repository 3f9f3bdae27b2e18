package com.bririro.data.manager

import android.content.Context
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.ProviderDeletionCleanupWorker
import com.bririro.data.sync.ProviderSyncWorkScheduler
import com.bririro.domain.settings.SettingsOperations
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsOperationsImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val providerDao: ProviderDao,
    private val preferencesRepository: PreferencesRepository,
    private val providerSyncWorkScheduler: ProviderSyncWorkScheduler
) : SettingsOperations {
    override suspend fun setActiveProvider(providerId: Long) {
        providerDao.setActive(providerId)
        preferencesRepository.setLastActiveProviderId(providerId)
    }

    override suspend fun deleteProvider(providerId: Long) {
        providerDao.delete(providerId)
        ProviderDeletionCleanupWorker.enqueue(context, providerId)
    }

    override fun syncProviderNow(providerId: Long) {
        providerSyncWorkScheduler.scheduleProviderSync(providerId)
    }
}
