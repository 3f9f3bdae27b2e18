/*
 * Stores two shared row-scoped text lambdas, one for a manage action and one for a browse-all
 * action. Each is exposed through a getter that returns the same instance on every call.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.bririro.feature.catalog.R

internal object `ComposableSingletons$CatalogSavedCategoryContextCardKt` {
  /**
   * No modifier or style is passed, so the text takes its default styling from where it is placed.
   */
  private val manageActionLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.library_saved_manage_action))
  }

  private val browseAllLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.library_browse_all))
  }

  fun `getLambda$_2096736355$catalog_release`(): @Composable RowScope.() -> Unit {
      return manageActionLabel
  }

  fun `getLambda$415471252$catalog_release`(): @Composable RowScope.() -> Unit {
      return browseAllLabel
  }
}
