/*
 * Wraps the view model's EPG assignment load for one captured provider as a suspend function,
 * which can be called only from a coroutine or another suspend function.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.CoroutineScope

private class LoadEpgAssignments(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadEpgAssignments(provider.id)
    }
}
