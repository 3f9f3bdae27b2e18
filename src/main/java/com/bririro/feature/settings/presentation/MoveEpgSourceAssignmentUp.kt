/*
 * Turns an assignment id into a request, through the view model, to move that EPG source
 * assignment up for the captured provider.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

private class MoveEpgSourceAssignmentUp(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (Long) -> Unit {
    override fun invoke(assignmentId: Long) {
        viewModel.moveEpgSourceAssignmentUp(provider.id, assignmentId)
    }
}
