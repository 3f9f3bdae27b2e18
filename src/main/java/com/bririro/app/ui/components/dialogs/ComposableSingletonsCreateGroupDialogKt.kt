/*
 * Holds three composable lambdas for a create-group dialog: the name hint, and the labels for
 * cancel and create.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

import com.bririro.app.R

internal object `ComposableSingletons$CreateGroupDialogKt` {
  /**
   * Unlike the others, this lambda has no RowScope receiver, so it fits slots typed as plain
   * composables.
   */
  internal val `lambda$-1718893574`: @Composable () -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.add_group_name_hint))
  }
  internal val `lambda$-280694912`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.add_group_cancel))
  }
  internal val `lambda$-585017175`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.add_group_create))
  }
}
