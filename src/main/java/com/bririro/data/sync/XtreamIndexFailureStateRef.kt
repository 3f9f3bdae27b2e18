/*
 * Returns the policy's failureState as a function that maps a Throwable to a state string.
 */
package com.bririro.data.sync

private fun XtreamIndexRecoveryPolicy.xtreamIndexFailureStateRef(): (Throwable) -> String =
    ::failureState
