/*
 * Turns selectAllRestoreSyncProviders on a given SettingsViewModel into a no-argument function
 * object that can be stored and invoked later.
 */
package com.bririro.feature.settings.presentation

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectAllRestoreSyncProvidersFunction(
    receiver: Any
) : FunctionReferenceImpl(0, receiver, SettingsViewModel::class.java, "selectAllRestoreSyncProviders", "selectAllRestoreSyncProviders()V", 0), Function0<Any?> {
    /**
     * Dispatches to the captured view model at call time, not at construction.
     */
    override fun invoke(): Any? =
        (receiver as SettingsViewModel).selectAllRestoreSyncProviders()
}
