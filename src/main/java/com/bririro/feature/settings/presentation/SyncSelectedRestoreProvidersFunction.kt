/*
 * Packages syncSelectedRestoreProviders of a SettingsViewModel as a zero-arity function reference
 * bound to that instance.
 */
package com.bririro.feature.settings.presentation

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SyncSelectedRestoreProvidersFunction(
    receiver: Any
) : FunctionReferenceImpl(0, receiver, SettingsViewModel::class.java, "syncSelectedRestoreProviders", "syncSelectedRestoreProviders()V", 0), Function0<Any?> {
    /**
     * A receiver of another type makes this cast throw when invoked.
     */
    override fun invoke(): Any? =
        (receiver as SettingsViewModel).syncSelectedRestoreProviders()
}
