/*
 * Holds one shared composable label lambda for a see-all control and returns it from a single
 * getter, so every caller receives the same lambda instance instead of a new one built per
 * composition.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.feature.catalog.R

internal object `ComposableSingletons$CatalogCategoryRowKt` {
  /**
   * Typed as BoxScope content, so it can only be placed inside a box. The string is looked up from
   * resources when it composes, not when the object is created.
   */
  private val seeAllLabel: @Composable BoxScope.() -> Unit = {
      Text(
          text = stringResource(R.string.category_see_all),
          modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
          style = MaterialTheme.typography.labelMedium
      )
  }

  fun `getLambda$_1282343065$catalog_release`(): @Composable BoxScope.() -> Unit {
      return seeAllLabel
  }
}
