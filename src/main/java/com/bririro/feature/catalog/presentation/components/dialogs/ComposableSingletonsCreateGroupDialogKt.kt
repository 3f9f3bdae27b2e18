/*
 * Keeps three fixed Text lambdas for the create-group dialog, each reading its label from string
 * resources when composed, and each getter returns the one instance stored in the object.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.catalog.R

/**
 * Shared composable lambdas used by CreateGroupDialog.
 */
internal object `ComposableSingletons$CreateGroupDialogKt` {
    private val nameHintText: @Composable () -> Unit = { Text(text = stringResource(R.string.add_group_name_hint)) }
    /**
     * These two take a RowScope receiver, so they fit row-scoped content slots; the hint lambda
     * above has no receiver.
     */
    private val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.add_group_cancel)) }
    private val createButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.add_group_create)) }
    fun `getLambda$_421620876$catalog_release`() = nameHintText
    fun `getLambda$1720432250$catalog_release`() = cancelButtonText
    fun `getLambda$_2127238429$catalog_release`() = createButtonText
}
