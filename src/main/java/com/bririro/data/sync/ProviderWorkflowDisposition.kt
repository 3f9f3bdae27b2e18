/*
 * Lists the five dispositions a provider workflow can be given.
 */
package com.bririro.data.sync

enum class ProviderWorkflowDisposition {
    SUCCEEDED,
    RETRY,
    FAILED,
    BUSY,
    SUPERSEDED
}
