package com.bririro.data.remote.stalker

import com.bririro.domain.model.Program

/** Converts bulk EPG rows to programs and forwards them to the callback. */
class BulkEpgForwarder(
    private val onProgram: suspend (Program) -> Unit,
    private val provider: StalkerProvider
) {
    /**
     * The callback is awaited, so it sets the pace for the bulk caller.
     */
    suspend operator fun invoke(record: StalkerProgramRecord) {
        onProgram(provider.toProgram(record))
    }
}
