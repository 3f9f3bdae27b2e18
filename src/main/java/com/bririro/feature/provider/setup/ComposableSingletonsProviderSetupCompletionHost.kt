/*
 * Stores one composable column-scope block that emits nothing, so whatever slot receives it stays
 * blank.
 */
@file:Suppress("PropertyName", "RedundantVisibilityModifier", "UnusedReceiverParameter")

package com.bririro.feature.provider.setup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val lambda1699022361: @Composable ColumnScope.() -> Unit = {
  // The dialog shows no body content.
}
