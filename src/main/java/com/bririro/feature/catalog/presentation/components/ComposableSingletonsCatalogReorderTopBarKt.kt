/*
 * Keeps two shared row-scoped label lambdas, one for cancel text and one for save-order text. Each
 * has its own getter, and repeated calls to a getter return the same instance.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.bririro.feature.catalog.R

internal object `ComposableSingletons$CatalogReorderTopBarKt` {
  /**
   * Both labels use the same 8.dp horizontal padding and no vertical padding. Keep them matched if
   * either one changes.
   */
  private val cancelLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.action_cancel),
          modifier = Modifier.padding(horizontal = 8.dp)
      )
  }

  private val saveOrderLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.action_save_order),
          modifier = Modifier.padding(horizontal = 8.dp)
      )
  }

  fun `getLambda$_172068329$catalog_release`(): @Composable RowScope.() -> Unit {
      return cancelLabel
  }

  fun `getLambda$_262135296$catalog_release`(): @Composable RowScope.() -> Unit {
      return saveOrderLabel
  }
}
