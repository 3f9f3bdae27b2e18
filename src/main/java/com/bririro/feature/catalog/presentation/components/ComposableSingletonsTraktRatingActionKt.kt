/*
 * Holds a single shared row-scoped cancel label, drawn from a settings string resource, and
 * returns that same lambda instance from its one getter.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.bririro.feature.catalog.R

internal object `ComposableSingletons$TraktRatingActionKt` {
  private val cancelLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.settings_cancel))
  }

  fun `getLambda$702977194$catalog_release`(): @Composable RowScope.() -> Unit {
      return cancelLabel
  }
}
