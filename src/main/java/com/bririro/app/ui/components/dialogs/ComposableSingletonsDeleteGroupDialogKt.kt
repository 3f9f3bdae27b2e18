/*
 * Holds the delete-group dialog's two row-content labels, cancel and confirm, each created once as
 * a lambda value.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

import com.bririro.app.R

internal object `ComposableSingletons$DeleteGroupDialogKt` {
  internal val `lambda$-1854870282`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.home_delete_group_cancel))
  }
  /**
   * The confirm label reads a different string resource from cancel, so the two can be localized
   * separately.
   */
  internal val `lambda$-1836280915`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.home_delete_group_confirm))
  }
}
