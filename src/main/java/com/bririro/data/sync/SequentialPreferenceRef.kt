/*
 * Returns shouldRememberSequentialPreference as a predicate on a Throwable, bound to this
 * SyncManager.
 */
package com.bririro.data.sync

private fun SyncManager.sequentialPreferenceRef(): (Throwable) -> Boolean =
    ::shouldRememberSequentialPreference
