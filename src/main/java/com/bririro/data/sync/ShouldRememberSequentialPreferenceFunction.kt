/*
 * Exposes SyncManager.shouldRememberSequentialPreference as a function value that decides from a
 * non-null throwable.
 */
package com.bririro.data.sync

private class ShouldRememberSequentialPreferenceFunction(
    private val manager: SyncManager
) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean = manager.shouldRememberSequentialPreference(throwable)
}
