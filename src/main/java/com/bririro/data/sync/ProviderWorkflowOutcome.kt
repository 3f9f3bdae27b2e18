/*
 * Models a workflow result as success, with optional checkpoint and partial flag, or failure,
 * whose retry flag defaults to classifying its cause.
 */
package com.bririro.data.sync

sealed interface ProviderWorkflowOutcome {
    data class Success(
        val checkpoint: String? = null,
        val partial: Boolean = false
    ) : ProviderWorkflowOutcome

    data class Failure(
        val code: String,
        val message: String?,
        val cause: Throwable? = null,
        val retryable: Boolean = ProviderWorkFailureClassifier.isRetryable(cause)
    ) : ProviderWorkflowOutcome
}
