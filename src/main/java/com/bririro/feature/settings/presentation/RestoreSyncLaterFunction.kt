/*
 * Exposes restoreSyncLater of one SettingsViewModel as a callable with no parameters.
 */
package com.bririro.feature.settings.presentation

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RestoreSyncLaterFunction(
    receiver: Any
) : FunctionReferenceImpl(0, receiver, SettingsViewModel::class.java, "restoreSyncLater", "restoreSyncLater()V", 0), Function0<Any?> {
    /**
     * The descriptor ()V means the target returns nothing, so invoke yields Unit.
     */
    override fun invoke(): Any? =
        (receiver as SettingsViewModel).restoreSyncLater()
}
