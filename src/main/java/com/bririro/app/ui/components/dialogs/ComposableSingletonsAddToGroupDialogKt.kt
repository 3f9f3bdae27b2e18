/*
 * Holds six composable lambdas for an add-to-group dialog, each created once and stored as a value
 * in a single object. They supply the dialog's fixed pieces: three move-to labels, a close icon, a
 * heading block for custom groups, and a row for creating a new group. None of them takes
 * parameters. They read only string resources and theme values, so every use passes the same
 * lambda instance.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import com.bririro.app.R
import com.bririro.core.ui.design.AppColors

internal object `ComposableSingletons$AddToGroupDialogKt` {
  internal val `lambda$382156666`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.m3u_move_to_movies))
  }
  internal val `lambda$-1229371535`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.m3u_move_to_series))
  }
  internal val `lambda$-774950926`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.m3u_move_back_to_live))
  }
  /**
   * The close icon gets its content description from a string resource, so screen readers have a
   * label to announce.
   */
  internal val `lambda$2037554230`: @Composable BoxScope.() -> Unit = {
    Icon(androidx.compose.material.icons.Icons.Default.Close, androidx.compose.ui.res.stringResource(R.string.add_group_close_cd))
  }
  /**
   * The padding comes before the height, so the divider takes 8 + 1 + 8 = 17dp of height. The
   * background comes after the height, so only the middle 1dp is painted, at 70% alpha.
   */
  internal val `lambda$-1466000026`: @Composable LazyItemScope.() -> Unit = {
    // Thin divider line above the custom groups title
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).height(1.dp).background(AppColors.surfaceAccent.copy(alpha = 0.7f)))
    androidx.tv.material3.Text(androidx.compose.ui.res.stringResource(R.string.add_group_custom_groups_title), modifier = androidx.compose.ui.Modifier.padding(bottom = 8.dp), color = com.bririro.core.ui.design.AppColors.textPrimary, style = androidx.tv.material3.MaterialTheme.typography.titleMedium)
  }
  /**
   * The icon's content description is the same string as the visible label. The 8dp spacer keeps
   * the two apart within the row.
   */
  internal val `lambda$-1771958024`: @Composable RowScope.() -> Unit = {
    Icon(androidx.compose.material.icons.Icons.Default.Add, androidx.compose.ui.res.stringResource(R.string.add_group_create_new_btn))
    androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
    Text(androidx.compose.ui.res.stringResource(R.string.add_group_create_new_btn))
  }
}
