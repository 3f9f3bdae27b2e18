package com.bririro.core.ui.components.shell

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors

/**
 * One line of metadata such as "Episode 3 • 42 min". Blank items are left out, so a missing value
 * leaves no stray separator; with nothing left, nothing is drawn.
 */
@Composable
fun ContentMetadataStrip(items: List<String>) {
    val text = items.filter { it.isNotBlank() }.joinToString(separator = "  •  ")
    if (text.isEmpty()) return
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        color = AppColors.textSecondary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
