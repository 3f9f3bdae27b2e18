@file:Suppress("PropertyName", "RedundantVisibilityModifier", "UnusedReceiverParameter")

package com.bririro.feature.provider.setup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Each empty body is a separate value, shared on every recomposition wherever that value is
 * passed.
 */
internal val lambda1125742926: @Composable ColumnScope.() -> Unit = {
  // The dialog shows no body content.
}

internal val lambda537951952: @Composable ColumnScope.() -> Unit = {
  // The dialog shows no body content.
}

internal val lambda74859073: @Composable ColumnScope.() -> Unit = {
  // The dialog shows no body content.
}
