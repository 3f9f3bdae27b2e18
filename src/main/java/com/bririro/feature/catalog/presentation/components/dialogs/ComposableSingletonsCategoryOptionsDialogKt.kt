package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.catalog.R

/**
 * Shared composable lambdas used by CategoryOptionsDialog.
 */
internal object `ComposableSingletons$CategoryOptionsDialogKt` {
    /**
     * Captures nothing, so one shared instance serves every showing of the dialog. The text is
     * resolved at composition.
     */
    private val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.category_options_cancel)) }
    fun `getLambda$_738507381$catalog_release`() = cancelButtonText
}
