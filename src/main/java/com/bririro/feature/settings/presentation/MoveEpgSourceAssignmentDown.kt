/*
 * Turns an assignment id into a request, through the view model, to move that EPG source
 * assignment down for the captured provider.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

private class MoveEpgSourceAssignmentDown(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (Long) -> Unit {
    override fun invoke(assignmentId: Long) {
        viewModel.moveEpgSourceAssignmentDown(provider.id, assignmentId)
    }
}
