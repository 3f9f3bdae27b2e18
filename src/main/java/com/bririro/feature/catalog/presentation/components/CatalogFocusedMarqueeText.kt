/*
 * Shows text that can scroll as a marquee and picks a layout direction from the characters in the
 * text. Mixed-script text is laid out left-to-right, purely right-to-left text right-to-left, and
 * anything else keeps the surrounding direction.
 */
package com.bririro.feature.catalog.presentation.components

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
internal fun FocusedMarqueeText(
    text: String,
    marquee: Boolean,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    color: Color = Color.Unspecified,
    maxLines: Int = 1
) {
    val baseDirection = LocalLayoutDirection.current
    // Mixed text is checked first, so the RTL check only sees single-direction text. For example,
    // "Hello عالم" gives Ltr, "عالم 24" gives Rtl, and "123" keeps `baseDirection`.
    val effectiveDirection = remember(text, baseDirection) {
        when {
            text.hasMixedDirectionalText() -> LayoutDirection.Ltr
            text.hasStrongRtlText() -> LayoutDirection.Rtl
            else -> baseDirection
        }
    }
    // The direction override applies only to this `Text`, not to surrounding layout.
    CompositionLocalProvider(LocalLayoutDirection provides effectiveDirection) {
        // While marqueeing, overflow clips instead of ellipsizing, so the scrolling text is not
        // cut short with "…".
        Text(
            text = text,
            modifier = modifier.then(
                if (marquee) {
                    Modifier.basicMarquee(
                        initialDelayMillis = 900,
                        iterations = Int.MAX_VALUE,
                        repeatDelayMillis = 1_200,
                        velocity = 24.dp
                    )
                } else {
                    Modifier
                }
            ),
            color = color,
            overflow = if (marquee) TextOverflow.Clip else TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = style
        )
    }
}

/**
 * Scans until both a strong LTR and a strong RTL character have been seen; neutral characters such
 * as digits and spaces are ignored.
 */
private fun String.hasMixedDirectionalText(): Boolean {
    var hasLtr = false
    var hasRtl = false
    var index = 0
    while (index < length) {
        when (Character.getDirectionality(this[index])) {
            Character.DIRECTIONALITY_LEFT_TO_RIGHT -> hasLtr = true
            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> hasRtl = true
        }
        if (hasLtr && hasRtl) return true
        index++
    }
    return false
}

private fun String.hasStrongRtlText(): Boolean {
    var hasRightToLeft = false
    var index = 0
    while (index < length) {
        when (Character.getDirectionality(this[index])) {
            // Any strong LTR character rules out RTL at once; text with only neutral characters
            // returns false.
            Character.DIRECTIONALITY_LEFT_TO_RIGHT -> return false
            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> hasRightToLeft = true
        }
        index++
    }
    return hasRightToLeft
}
