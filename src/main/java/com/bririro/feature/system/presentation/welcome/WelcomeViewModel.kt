/*
 * Exposes two StateFlows scoped to the view model: whether any provider exists, and the welcome
 * port's sync progress. Both start at null.
 */
package com.bririro.feature.system.presentation.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.usecase.ValidateAndAddProvider
import com.bririro.feature.system.api.SystemWelcomePort
import com.bririro.feature.system.api.WelcomeSyncProgress
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * hasProviders is null until the first provider list arrives, then whether any provider exists.
 */
@HiltViewModel
class WelcomeViewModel @Inject constructor(
    providerRepository: ProviderRepository,
    validateAndAddProvider: ValidateAndAddProvider,
    welcomePort: SystemWelcomePort
) : ViewModel() {
    /**
     * WhileSubscribed(5_000) keeps the upstream collection running for five seconds after the last
     * collector leaves, so a short gap does not restart it.
     */
    val hasProviders: StateFlow<Boolean?> = providerRepository.getProviders()
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Null until the port's flow emits its first value.
     */
    val syncProgress: StateFlow<WelcomeSyncProgress?> = welcomePort.syncProgress
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
}
