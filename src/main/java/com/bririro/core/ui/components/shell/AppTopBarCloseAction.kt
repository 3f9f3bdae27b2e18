/*
 * Wraps TvIconButton in the app's elevated surface colors with a rounded close icon; the action
 * and the accessibility label come from the caller.
 */
package com.bririro.core.ui.components.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvIconButton

/**
 * The close button at the end of a top bar.
 */
@Composable
fun AppTopBarCloseAction(
    onClick: () -> Unit,
    contentDescription: String
) {
    TvIconButton(
        onClick = onClick,
        colors = ButtonDefaults.colors(
            containerColor = AppColors.surfaceElevated,
            contentColor = AppColors.textSecondary,
            focusedContainerColor = AppColors.surfaceEmphasis,
            focusedContentColor = AppColors.textPrimary
        )
    ) {
        // The button has no text, so contentDescription is what screen readers announce.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = contentDescription
        )
    }
}
