/*
 * Wraps dismissCrashReport on a bound SettingsViewModel as a zero-argument function value, so
 * callers can hold it like a lambda.
 */
package com.bririro.feature.settings.presentation

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DismissCrashReportFunction(
    receiver: Any
) : FunctionReferenceImpl(0, receiver, SettingsViewModel::class.java, "dismissCrashReport", "dismissCrashReport()V", 0), Function0<Any?> {
    /**
     * Calls through the receiver given to the constructor, which must be a SettingsViewModel.
     */
    override fun invoke(): Any? =
        (receiver as SettingsViewModel).dismissCrashReport()
}
