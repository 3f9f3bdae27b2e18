/*
 * Checks which failures XtreamIndexRecoveryPolicy marks as permanent and which it marks as
 * retryable.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamAuthenticationException
import com.bririro.data.remote.xtream.XtreamRequestException
import java.io.IOException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Whether an index section that failed is taken up again by the next run.
 */
class XtreamIndexRecoveryPolicyTest {
    @Test
    fun refusedCredentialsStopTheIndexWhileOtherFailuresAreRetried() {
        // The refusal is only the cause of an IOException, so the policy looks through the cause
        // chain. A 403 also stops the index, while a 503 and a timeout are retried.
        assertEquals("FAILED_PERMANENT", XtreamIndexRecoveryPolicy.failureState(IOException("sync", XtreamAuthenticationException("refused"))))
        assertEquals("FAILED_PERMANENT", XtreamIndexRecoveryPolicy.failureState(XtreamRequestException("forbidden", statusCode = 403)))
        assertEquals("FAILED_RETRYABLE", XtreamIndexRecoveryPolicy.failureState(XtreamRequestException("busy", statusCode = 503)))
        assertEquals("FAILED_RETRYABLE", XtreamIndexRecoveryPolicy.failureState(SocketTimeoutException("timeout")))
    }
}
