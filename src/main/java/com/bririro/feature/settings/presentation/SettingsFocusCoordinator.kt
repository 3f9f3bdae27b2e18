/*
 * Hands out numbered focus intents and accepts only the newest one, and only for the target it
 * names; each next() call makes every earlier intent stale.
 */
package com.bririro.feature.settings.presentation

internal class SettingsFocusCoordinator {
    private var currentTransitionId: Long = 0L

    fun next(targetId: String): SettingsFocusIntent {
        currentTransitionId += 1
        return SettingsFocusIntent(
            targetId = targetId,
            transitionId = currentTransitionId
        )
    }

    fun canApply(intent: SettingsFocusIntent, attachedTargetId: String): Boolean {
        return intent.transitionId == currentTransitionId && intent.targetId == attachedTargetId
    }
}
