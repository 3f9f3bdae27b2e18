/*
 * Draws the label as a single Text whose background and padding form the pill, so no extra
 * container is laid out. Colors, corner radius and padding can be overridden for each use.
 */
package com.bririro.core.ui.components.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors

/**
 * A small rounded label for a state or badge ("Live", "Saved", "Catch-up"), one line long.
 */
@Composable
fun StatusPill(
    label: String,
    modifier: Modifier = Modifier,
    containerColor: Color = AppColors.brand,
    contentColor: Color = AppColors.textPrimary,
    cornerRadius: Dp = 999.dp,
    horizontalPadding: Dp = 10.dp,
    verticalPadding: Dp = 4.dp
) {
    // Order matters here: background comes before padding, so the color fills the padded area. The
    // 999 dp default radius is clamped to half the height, which makes the ends fully round. Long
    // labels end in an ellipsis.
    Text(
        text = label,
        modifier = modifier
            .background(containerColor, RoundedCornerShape(cornerRadius))
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        color = contentColor,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
