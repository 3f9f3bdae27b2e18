/*
 * Appends program records to the caller's list until it holds 1500, then ignores any further
 * records.
 */
package com.bririro.data.remote.stalker

internal class BulkEpgBufferCollector(
    private val buffer: ArrayList<StalkerProgramRecord>,
) : suspend (StalkerProgramRecord) -> Unit {
    override suspend fun invoke(record: StalkerProgramRecord) {
        if (buffer.size < 1500) {
            buffer.add(record)
        }
    }
}
