/*
 * Runs DownloadsViewModel over a DownloadManagerImpl built in a Robolectric application context.
 * Two downloads are enqueued and driven by hand, one to COMPLETED with a file written and one to
 * FAILED, so the view model loads a known pair. The test then walks through delete, which needs
 * requestDelete before confirmDelete, and resume. It checks the state, the file, the index as a
 * second manager reads it, and the service start that Robolectric records.
 */
package com.bririro.feature.system.presentation.downloads

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.service.DownloadForegroundService
import com.bririro.app.service.DownloadManagerImpl
import com.bririro.domain.model.DownloadStatus
import java.io.File
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadsViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun deleteAfterConfirmRemovesTheFileAndResumeRestartsTheService() {
        val manager = DownloadManagerImpl(context, Json)
        val (finishedId, failedId) = runBlocking {
            val finished = manager.enqueue("Big Movie", "https://example.com/media/big.mp4", null)
            val failed = manager.enqueue("Other Movie", "https://example.com/media/other.mkv", null)
            // The manager chose the path; the test creates its folder and writes 16 bytes so the
            // delete has a file to remove.
            File(manager.getDownload(finished)!!.filePath!!).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(16))
            manager.updateStatus(finished, DownloadStatus.COMPLETED)
            manager.updateStatus(failed, DownloadStatus.FAILED, "HTTP 500")
            finished to failed
        }
        val file = File(runBlocking { manager.getDownload(finishedId) }!!.filePath!!)
        // The expected name is the title plus the URL's extension: "Big Movie" and big.mp4 give
        // "Big Movie.mp4".
        assertEquals("Big Movie.mp4", file.name)

        val viewModel = DownloadsViewModel(manager, context)
        val loaded = awaitState(viewModel.uiState) { !it.isLoading && it.downloads.size == 2 }
        val finished = loaded.downloads.first { it.id == finishedId }

        // requestDelete stages the item in deleteConfirmItem for confirmDelete to act on.
        viewModel.requestDelete(finished)
        assertEquals(finished, viewModel.uiState.value.deleteConfirmItem)
        viewModel.confirmDelete()
        val afterDelete = awaitState(viewModel.uiState) { it.downloads.size == 1 && it.userMessage != null }
        assertEquals(null, afterDelete.deleteConfirmItem)
        assertEquals("Download deleted", afterDelete.userMessage)
        assertFalse(file.exists())
        // A fresh manager reads the same index from disk.
        assertEquals(listOf(failedId), runBlocking { DownloadManagerImpl(context, Json).getDownloads().first() }.map { it.id })

        viewModel.resumeDownload(afterDelete.downloads.single())
        val resumed = awaitState(viewModel.uiState) { it.userMessage == "Download resumed" }
        assertEquals(DownloadStatus.PENDING, resumed.downloads.single().status)
        // Robolectric records started services. The next one must be DownloadForegroundService
        // with the failed download's id under "id"; -1 means the extra is absent.
        val started = shadowOf(context).nextStartedService
        assertEquals(DownloadForegroundService::class.java.name, started.component!!.className)
        assertEquals(failedId, started.getLongExtra("id", -1L))
    }

    /**
     * idle() runs the main looper's tasks that are due without moving its clock; the loop fails
     * after 5 s of real time and sleeps 10 ms between passes.
     */
    private fun <T> awaitState(state: StateFlow<T>, predicate: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = state.value
            if (predicate(value)) return value
            check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
            Thread.sleep(10)
        }
    }
}
