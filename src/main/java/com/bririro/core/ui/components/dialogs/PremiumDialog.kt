package com.bririro.core.ui.components.dialogs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.design.requestFocusSafely
import com.bririro.core.ui.interaction.TvButton

private val DialogShape = RoundedCornerShape(24.dp)
private val ButtonShape = RoundedCornerShape(12.dp)

/**
 * The app's modal dialog: a title, optional subtitle and body text, the content in a scrolling
 * column, and a footer row of buttons aligned to the end.
 *
 * Sizes are fractions of the screen. The width is widthFraction, kept within minWidth and
 * maxWidth when they are given. heightFraction gives a fixed height, so the dialog does not
 * resize while its content changes; otherwise the dialog wraps its content up to maxHeight, and a
 * null maxHeight sets no limit. scrollHint is shown under the content while more of it lies below.
 * initialFocusRequester takes focus once the dialog is shown.
 */
@Composable
fun PremiumDialog(
    title: String,
    onDismiss: () -> Unit,
    subtitle: String? = null,
    body: String? = null,
    widthFraction: Float = 0.5f,
    minWidth: Float? = null,
    maxWidth: Float? = null,
    heightFraction: Float? = null,
    maxHeight: Float? = 0.85f,
    scrollHint: String? = null,
    initialFocusRequester: FocusRequester? = null,
    footer: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    val dialogWidth = dialogWidth(screenWidth, widthFraction, minWidth, maxWidth)
    val scrollState = rememberScrollState()

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Runs in the dialog's own composition, after its content has attached the requester; one
        // frame more lets the dialog window settle before focus is asked for.
        LaunchedEffect(initialFocusRequester) {
            if (initialFocusRequester != null) {
                withFrameNanos { }
                initialFocusRequester.requestFocusSafely(logTag = "PremiumDialog", targetLabel = title)
            }
        }
        val sizeModifier = when {
            heightFraction != null -> Modifier.height(
                (screenHeight * heightFraction).let { height ->
                    maxHeight?.let { height.coerceAtMost(screenHeight * it) } ?: height
                }
            )
            maxHeight != null -> Modifier.heightIn(max = screenHeight * maxHeight)
            else -> Modifier
        }
        Column(
            modifier = Modifier
                .width(dialogWidth)
                .then(sizeModifier)
                .clip(DialogShape)
                .background(AppColors.surfaceElevated)
                .background(
                    Brush.verticalGradient(listOf(AppColors.brand.copy(alpha = 0.08f), Color.Transparent))
                )
                .border(1.dp, AppColors.outline.copy(alpha = 0.6f), DialogShape)
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineSmall,
                    color = AppColors.textPrimary
                )
                subtitle?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textSecondary
                    )
                }
            }
            body?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyLarge,
                    color = AppColors.textSecondary
                )
            }
            // With a fixed height the content takes all room left above the footer; otherwise it
            // only takes what it needs.
            Column(
                modifier = Modifier
                    .weight(1f, fill = heightFraction != null)
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = content
            )
            if (scrollHint != null && scrollState.canScrollForward) {
                Text(
                    text = scrollHint,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textTertiary,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
            if (footer != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                    content = footer
                )
            }
        }
    }
}

private fun dialogWidth(screenWidth: Dp, widthFraction: Float, minWidth: Float?, maxWidth: Float?): Dp {
    var width = screenWidth * widthFraction
    minWidth?.let { width = width.coerceAtLeast(screenWidth * it) }
    maxWidth?.let { width = width.coerceAtMost(screenWidth * it) }
    return width
}

/**
 * A footer button. isPrimary fills it with the brand color for the main action; isDestructive
 * colors it as a warning for actions that delete or clear. isDestructive wins when both are set.
 */
@Composable
fun PremiumDialogFooterButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    isPrimary: Boolean = false,
    isDestructive: Boolean = false
) {
    val containerColor = when {
        isDestructive -> AppColors.live.copy(alpha = 0.22f)
        isPrimary -> AppColors.brand
        else -> AppColors.surfaceEmphasis
    }
    val contentColor = when {
        isDestructive -> AppColors.live
        isPrimary -> AppColors.onPrimary
        else -> AppColors.textPrimary
    }
    val focusedContainerColor = when {
        isDestructive -> AppColors.live
        isPrimary -> AppColors.brandStrong
        else -> AppColors.surfaceAccent
    }
    val focusedContentColor = if (isDestructive || isPrimary) AppColors.onPrimary else AppColors.textPrimary
    TvButton(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.colors(
            containerColor = containerColor,
            contentColor = contentColor,
            focusedContainerColor = focusedContainerColor,
            focusedContentColor = focusedContentColor,
            disabledContainerColor = containerColor.copy(alpha = 0.4f),
            disabledContentColor = AppColors.textDisabled
        ),
        border = ButtonDefaults.border(
            focusedBorder = Border(BorderStroke(FocusSpec.borderWidth, AppColors.focus), shape = ButtonShape)
        )
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * A full-width action inside the dialog content, such as "Add" under an input field.
 */
@Composable
fun PremiumDialogActionButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    TvButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        colors = ButtonDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.08f),
            contentColor = AppColors.textPrimary,
            focusedContainerColor = AppColors.brand,
            focusedContentColor = AppColors.onPrimary,
            disabledContainerColor = Color.White.copy(alpha = 0.04f),
            disabledContentColor = AppColors.textDisabled
        ),
        border = ButtonDefaults.border(
            focusedBorder = Border(BorderStroke(FocusSpec.borderWidth, AppColors.focus), shape = ButtonShape)
        )
    ) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            Text(text = text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
