/*
 * Wraps a Media3 DataSource so that an IOException thrown while opening or reading becomes end of
 * input instead of an error. After a failure, a flag makes every later read return end of input
 * until the next open.
 */
package com.bririro.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.IOException

// Treats a subtitle source that fails to open or read as ending early instead of failing playback.
private class OptionalExternalSubtitleDataSource(
    private val delegate: DataSource
) : DataSource {
    private var reachedOptionalEnd: Boolean = false

    override fun open(dataSpec: DataSpec): Long {
        // Cleared on each open, so a failure in an earlier open does not cut short a new one.
        reachedOptionalEnd = false
        return try {
            delegate.open(dataSpec)
        } catch (_: IOException) {
            reachedOptionalEnd = true
            // A failed open reports zero bytes, and the first read then returns end of input.
            0L
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (reachedOptionalEnd) return C.RESULT_END_OF_INPUT
        return try {
            delegate.read(buffer, offset, length)
        } catch (_: IOException) {
            reachedOptionalEnd = true
            C.RESULT_END_OF_INPUT
        }
    }

    override fun addTransferListener(transferListener: TransferListener) {
        delegate.addTransferListener(transferListener)
    }

    override fun close() {
        delegate.close()
    }

    /**
     * Reports the wrapped source's URI, even after a failed open.
     */
    override fun getUri(): Uri? = delegate.uri
}
