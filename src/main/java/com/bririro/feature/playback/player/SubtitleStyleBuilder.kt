/*
 * Builds subtitle styles from the receiver's text size and the given text-colour and
 * background-colour flows.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerSubtitleStyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * No style appears until all three flows have emitted; after that, each change yields a new style
 * that keeps the other two latest values.
 */
internal suspend fun Flow<Float>.buildSubtitleStyle(
    textColorFlow: Flow<Int>,
    backgroundColorFlow: Flow<Int>
): Flow<PlayerSubtitleStyle> = combine(this, textColorFlow, backgroundColorFlow) { textSize, textColor, bgColor ->
    PlayerSubtitleStyle(
        textSize = textSize,
        textColor = textColor,
        backgroundColor = bgColor
    )
}
