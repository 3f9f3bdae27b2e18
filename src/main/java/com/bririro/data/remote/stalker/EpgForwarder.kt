package com.bririro.data.remote.stalker

import com.bririro.domain.model.Program

/** Converts EPG rows to programs and forwards them to the callback. */
class EpgForwarder(
    private val onProgram: suspend (Program) -> Unit,
    private val provider: StalkerProvider
) {
    /**
     * The callback is awaited before this call returns.
     */
    suspend operator fun invoke(record: StalkerProgramRecord) {
        onProgram(provider.toProgram(record))
    }
}
