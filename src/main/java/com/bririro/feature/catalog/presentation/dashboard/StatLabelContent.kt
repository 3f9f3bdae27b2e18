/*
 * Draws a stat's label as a composable that takes a BoxScope, so it can fill a box content slot.
 * The label uses the labelLarge style from the TV Material theme and the primary text color.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors

internal class StatLabelContent(
    private val statLabel: String,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        // Padding of 14 dp on each side and 10 dp above and below sets the gap between the label
        // text and its container's edges.
        Text(
            text = statLabel,
            style = MaterialTheme.typography.labelLarge,
            color = AppColors.TextPrimary,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        )
    }
}
