/*
 * Counts one invalid playlist entry in a shared counter, then has the importer check the
 * invalid-to-parsed ratio.
 */
package com.bririro.data.sync

import kotlin.jvm.internal.Ref

internal class InvalidEntryCounter(
    private val invalidEntryCount: Ref.IntRef,
    private val parsedCount: Ref.IntRef,
    private val importer: SyncManagerM3uImporter
) {
    suspend operator fun invoke() {
        invalidEntryCount.element++
        importer.enforceInvalidEntryRatio(parsedCount, invalidEntryCount)
    }
}
