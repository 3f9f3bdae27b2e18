/*
 * Renders one stat string from a list as a lazy-list item. The class itself is a composable
 * function of (LazyItemScope, Int), so it can be passed where item content is expected. Each call
 * looks up the string at the given index and draws it inside a translucent, pill-shaped surface
 * through statRowContent.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults

import com.bririro.core.ui.design.AppColors

internal class DashboardStatRowItem(
    private val items: List<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must lie within items, otherwise the list lookup throws.
            val stat = items[index]
            // A 999.dp radius is clamped to half the surface's height, so the corners form a full
            // pill at any size.
            Surface(
                shape = RoundedCornerShape(999.dp),
                colors = SurfaceDefaults.colors(
                    containerColor = AppColors.surface.copy(alpha = 0.64f),
                ),
            ) {
                statRowContent(stat)
            }
        }
    }
}
