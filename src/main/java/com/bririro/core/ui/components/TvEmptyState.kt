/*
 * Stacks two centered lines of text in a padded column, a headline-sized title over a smaller
 * subtitle in the secondary text color, for callers to place where their content would be.
 */
package com.bririro.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors

/**
 * What a screen or list shows when it has nothing to show: a title and a line saying what to do.
 */
@Composable
fun TvEmptyState(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its size and placement apply outside the 24 dp
    // padding; the 8 dp spacing separates the two lines.
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center
        )
        // The subtitle is capped at 520 dp wide, so a long hint wraps into centered lines instead
        // of spanning a wide screen.
        Text(
            text = subtitle,
            modifier = Modifier.widthIn(max = 520.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center
        )
    }
}
