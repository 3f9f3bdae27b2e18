/*
 * Holds two shared composable lambdas that render the localized save and cancel labels as
 * single-line text inside a row.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.live.R

/**
 * Being an object with vals, each label lambda is one instance that every caller reuses.
 */
internal object ComposableSingletonsHomeSidebarComponentsKt {

    // Label of the sidebar save button.
    val `lambda$319280795`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_save), maxLines = 1)
    }

    // Label of the sidebar cancel button.
    val `lambda$-482928444`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel), maxLines = 1)
    }
}
