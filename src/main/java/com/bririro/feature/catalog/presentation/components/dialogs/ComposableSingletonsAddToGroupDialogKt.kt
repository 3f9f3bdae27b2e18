package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.feature.catalog.R

/**
 * Shared composable lambdas used by AddToGroupDialog.
 */
internal object `ComposableSingletons$AddToGroupDialogKt` {
    /**
     * The BoxScope receiver means this only fits a Box-scoped content slot. The description is
     * looked up on each composition, so a locale change shows without rebuilding the lambda.
     */
    private val closeIcon: @Composable BoxScope.() -> Unit = { Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.add_group_close_cd)) }
    private val moveToMoviesText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.m3u_move_to_movies)) }
    private val moveToSeriesText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.m3u_move_to_series)) }
    private val moveBackToLiveText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.m3u_move_back_to_live)) }
    /**
     * Draws a 1 dp rule with 8 dp above and below, at 70% of the accent colour's opacity, then the
     * title. Both come from this one lazy item.
     */
    private val customGroupsTitleItem: @Composable LazyItemScope.() -> Unit = { androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .height(1.dp)
                        .background(com.bririro.core.ui.design.AppColors.surfaceAccent.copy(alpha = 0.7f)))
                    
                    Text(
                        text = stringResource(R.string.add_group_custom_groups_title),
                        style = MaterialTheme.typography.titleMedium,
                        color = com.bririro.core.ui.design.AppColors.textPrimary,
                        modifier = androidx.compose.ui.Modifier.padding(bottom = 8.dp)
                    ) }
    /**
     * The 8 dp spacer keeps the icon clear of the label text.
     */
    private val createNewButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = androidx.compose.material.icons.Icons.Default.Add, contentDescription = stringResource(R.string.add_group_create_new_btn))
                        androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
                        Text(stringResource(R.string.add_group_create_new_btn)) }
    /**
     * Each getter returns the same stored lambda on every call, so callers share one instance
     * rather than allocating a new one per recomposition.
     */
    fun `getLambda$590590844$catalog_release`() = closeIcon
    fun `getLambda$_1823945792$catalog_release`() = moveToMoviesText
    fun `getLambda$_1027182473$catalog_release`() = moveToSeriesText
    fun `getLambda$_2047045064$catalog_release`() = moveBackToLiveText
    fun `getLambda$_2075807572$catalog_release`() = customGroupsTitleItem
    fun `getLambda$99240638$catalog_release`() = createNewButtonContent
}
