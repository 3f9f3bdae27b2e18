/*
 * Wraps DashboardViewModel.installDownloadedUpdate as a no-argument callback that forwards each
 * invocation.
 */
package com.bririro.feature.catalog.presentation.dashboard

internal class InstallDownloadedUpdateAction(private val viewModel: DashboardViewModel) : () -> Unit {
    override fun invoke() = viewModel.installDownloadedUpdate()
}
