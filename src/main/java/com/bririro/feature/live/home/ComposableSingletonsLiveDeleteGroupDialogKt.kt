/*
 * Holds one shared column-scope composable lambda that draws no content at all.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLiveDeleteGroupDialogKt {

    // Empty dialog body.
    val `lambda$-183940630`: @Composable ColumnScope.() -> Unit = {
    }

}
