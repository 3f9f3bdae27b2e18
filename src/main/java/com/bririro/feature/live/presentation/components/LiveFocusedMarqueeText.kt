/*
 * Shows a TV Text whose layout direction is chosen from the string's characters, scrolling as a
 * repeating marquee only while focused. The direction is remembered per text and inherited
 * direction, then provided to the Text through LocalLayoutDirection. The two private scans count
 * only strong LTR, RTL and Arabic RTL classes from Character.getDirectionality and skip neutral
 * characters.
 */
package com.bririro.feature.live.presentation.components

import androidx.compose.foundation.basicMarquee
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

@Composable
fun LiveFocusedMarqueeText(
    text: String,
    focused: Boolean,
    modifier: Modifier = Modifier,
    style: TextStyle = androidx.compose.ui.text.TextStyle.Default,
    color: Color = Color.Unspecified,
    maxLines: Int = 1,
) {
    val baseLayoutDirection = LocalLayoutDirection.current
    // Mixed-direction text is laid out LTR, purely RTL text RTL; otherwise the inherited direction is kept.
    val resolvedLayoutDirection = remember(text, baseLayoutDirection) {
        // Mixed is tested first because any LTR letter already makes hasStrongRtlText false, so
        // mixed text like "abc" plus a Hebrew letter would otherwise fall to the inherited
        // direction.
        when {
            text.hasMixedDirectionalText() -> LayoutDirection.Ltr
            text.hasStrongRtlText() -> LayoutDirection.Rtl
            else -> baseLayoutDirection
        }
    }

    CompositionLocalProvider(LocalLayoutDirection provides resolvedLayoutDirection) {
        Text(
            text = text,
            modifier = modifier.then(
                if (focused) {
                    // Int.MAX_VALUE iterations keep the scroll repeating for as long as the text
                    // stays focused.
                    Modifier.basicMarquee(
                        iterations = Int.MAX_VALUE,
                        repeatDelayMillis = 1_200,
                        initialDelayMillis = 900,
                        velocity = 24.dp
                    )
                } else {
                    Modifier
                }
            ),
            style = style,
            color = color,
            maxLines = maxLines,
            overflow = if (focused) TextOverflow.Clip else TextOverflow.Ellipsis
        )
    }
}

/**
 * True only when some RTL character appears and no strong LTR one does, so an empty, digit-only or
 * space-only string gives false.
 */
private fun String.hasStrongRtlText(): Boolean {
    var hasRtl = false
    forEach { character ->
        when (Character.getDirectionality(character)) {
            Character.DIRECTIONALITY_LEFT_TO_RIGHT -> return false
            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> hasRtl = true
        }
    }
    return hasRtl
}

/**
 * Stops as soon as both kinds are seen, for example at the Hebrew letter in "a" followed by a
 * Hebrew letter.
 */
private fun String.hasMixedDirectionalText(): Boolean {
    var hasLtr = false
    var hasRtl = false
    forEach { character ->
        when (Character.getDirectionality(character)) {
            Character.DIRECTIONALITY_LEFT_TO_RIGHT -> hasLtr = true
            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> hasRtl = true
        }
        if (hasLtr && hasRtl) return true
    }
    return false
}
