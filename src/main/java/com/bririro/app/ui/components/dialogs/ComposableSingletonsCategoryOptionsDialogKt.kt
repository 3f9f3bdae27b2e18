/*
 * Keeps the category options dialog's cancel label as one composable lambda, held in an object for
 * use as row content.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

import com.bririro.app.R

internal object `ComposableSingletons$CategoryOptionsDialogKt` {
  internal val `lambda$-587253231`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.category_options_cancel))
  }
}
