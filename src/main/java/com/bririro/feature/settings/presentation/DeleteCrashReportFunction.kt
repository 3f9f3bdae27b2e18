/*
 * Wraps deleteCrashReport on a bound SettingsViewModel as a zero-argument function value.
 */
package com.bririro.feature.settings.presentation

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteCrashReportFunction(
    receiver: Any
) : FunctionReferenceImpl(0, receiver, SettingsViewModel::class.java, "deleteCrashReport", "deleteCrashReport()V", 0), Function0<Any?> {
    /**
     * Casts the stored receiver on each call; any other receiver type throws ClassCastException.
     */
    override fun invoke(): Any? =
        (receiver as SettingsViewModel).deleteCrashReport()
}
