/*
 * Keeps three fixed Text lambdas for the rename-group dialog, each reading its label from string
 * resources when composed, and each getter returns the one instance stored in the object.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.catalog.R

/**
 * Shared composable lambdas used by RenameGroupDialog.
 */
internal object `ComposableSingletons$RenameGroupDialogKt` {
    /**
     * The hint and cancel labels use the same add_group string keys as the create-group lambdas,
     * so changing those strings changes both dialogs.
     */
    private val nameHintText: @Composable () -> Unit = { Text(text = stringResource(R.string.add_group_name_hint)) }
    private val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.add_group_cancel)) }
    private val renameButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.add_group_rename)) }
    fun `getLambda$_1382247080$catalog_release`() = nameHintText
    fun `getLambda$_717949474$catalog_release`() = cancelButtonText
    fun `getLambda$11648647$catalog_release`() = renameButtonText
}
