/*
 * Keeps the two fixed button-label lambdas for the delete-group dialog; each getter returns the
 * one instance stored in the object, and the label text is read from string resources when
 * composed.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.catalog.R

/**
 * Shared composable lambdas used by DeleteGroupDialog.
 */
internal object `ComposableSingletons$DeleteGroupDialogKt` {
    private val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.home_delete_group_cancel)) }
    private val confirmButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.home_delete_group_confirm)) }
    fun `getLambda$760194224$catalog_release`() = cancelButtonText
    fun `getLambda$_889235417$catalog_release`() = confirmButtonText
}
