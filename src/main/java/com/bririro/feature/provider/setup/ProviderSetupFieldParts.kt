/*
 * Holds small pieces the provider setup form uses: a password mask that can reveal one character,
 * an eye glyph drawn on a canvas, a full-width TV button, the message for a failed file import,
 * and the routing of a source-type choice to the view model. They share no state with each other.
 * The screen's composables and handlers call each one directly.
 */
package com.bririro.feature.provider.setup

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.core.ui.theme.textPrimary
import com.bririro.feature.provider.R
import java.io.IOException

/**
 * Masks a password with bullets, except the character at revealedIndex, which shows as typed.
 */
internal class RevealingPasswordVisualTransformation(
    private val revealedIndex: Int?
) : VisualTransformation {
    /**
     * Replaces every character with a bullet except the one at revealedIndex, so "abc" with index
     * 1 shows "•b•". A null or out-of-range index masks everything. The length never changes, so
     * the identity offset mapping keeps cursor and selection positions correct.
     */
    override fun filter(text: AnnotatedString): TransformedText {
        val masked = text.text.mapIndexed { index, char -> if (index == revealedIndex) char else '\u2022' }.joinToString("")
        return TransformedText(AnnotatedString(masked), OffsetMapping.Identity)
    }
}

/**
 * An eye: open while the password shows, struck through while it is hidden.
 */
@Composable
internal fun PasswordVisibilityGlyph(
    isVisible: Boolean,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Every shape scales with the 20 dp canvas. The outline oval spans 90% of the width and half
    // the height, centred vertically, with the pupil at the centre. The stroke is 9% of the
    // smaller side.
    Canvas(modifier = modifier.size(20.dp)) {
        val stroke = Stroke(width = size.minDimension * 0.09f)
        drawOval(color, topLeft = Offset(size.width * 0.05f, size.height * 0.25f), size = Size(size.width * 0.9f, size.height * 0.5f), style = stroke)
        drawCircle(color, radius = size.minDimension * 0.14f)
        if (!isVisible) {
            // The strike runs from lower left to upper right, drawn at the same width as the
            // outline.
            drawLine(color, Offset(size.width * 0.1f, size.height * 0.9f), Offset(size.width * 0.9f, size.height * 0.1f), strokeWidth = stroke.width)
        }
    }
}

/**
 * A full-width button of the source panel; the primary one is tinted with the brand colour.
 */
@Composable
internal fun ImportOptionsButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isPrimary: Boolean = false
) {
    // onClick is wired both to the surface and to mouseClickable. The primary button uses a
    // translucent brand tint, stronger when focused; the others use the elevated and highlight
    // surfaces.
    Surface(
        onClick = onClick,
        modifier = modifier.height(44.dp).mouseClickable(onClick = onClick),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isPrimary) primary.copy(alpha = 0.22f) else surfaceElevated,
            focusedContainerColor = if (isPrimary) primary.copy(alpha = 0.4f) else surfaceHighlight
        ),
        border = ClickableSurfaceDefaults.border(focusedBorder = Border(border = BorderStroke(2.dp, focusBorder)))
    ) {
        // The inner box repeats the 44 dp height and fills the width, so the label stays centred
        // inside the surface.
        Box(modifier = Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.Center) {
            Text(text = text, color = textPrimary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The screen's message for a failed file import: a full disk gets its own.
 */
internal fun resolveFileImportError(context: Context, e: Exception): String {
    // Checks for the ENOSPC text in an IOException message. Any other exception, or a message
    // without that text, gets the generic failure string.
    val storageFull = e is IOException && e.message?.contains("ENOSPC") == true
    return context.getString(if (storageFull) R.string.setup_file_import_storage_full else R.string.setup_file_import_failed)
}

/**
 * Selects a source type: the two M3U types are the URL and file tabs of the M3U source. Ignored
 * while editing, where the type is fixed.
 */
internal fun onSourceTypeSelected(
    viewModel: ProviderSetupViewModel,
    uiState: androidx.compose.runtime.State<ProviderSetupState>,
    selectedTab: androidx.compose.runtime.MutableState<Int>,
    type: SourceType
) {
    // Returning first leaves both the tab and the view model unchanged while an existing provider
    // is being edited.
    if (uiState.value.isEdit) return
    // The tab index is the enum ordinal, so reordering SourceType changes which type a saved tab
    // value restores to.
    selectedTab.value = type.ordinal
    when (type) {
        SourceType.XTREAM -> viewModel.updateSourceType(ProviderSetupViewModel.SetupSourceType.XTREAM)
        SourceType.STALKER -> viewModel.updateSourceType(ProviderSetupViewModel.SetupSourceType.STALKER)
        // Both M3U types call updateM3uTab rather than updateSourceType: 0 is the URL tab and 1 is
        // the file tab.
        SourceType.M3U_URL -> viewModel.updateM3uTab(0)
        SourceType.M3U_FILE -> viewModel.updateM3uTab(1)
        SourceType.JELLYFIN -> viewModel.updateSourceType(ProviderSetupViewModel.SetupSourceType.JELLYFIN)
    }
}
