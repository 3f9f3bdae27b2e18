package com.bririro.player

import java.io.File
import kotlin.text.Charsets

/**
 * Writes the snapshot to a `.tmp` sibling and hands both absolute paths to [rename]
 * to move it onto the destination. No-op when the destination has no parent.
 */
internal fun writeSnapshotAtomically(
    reportFile: File,
    report: String,
    rename: (String, String) -> Unit
) {
    // With no parent directory there is nowhere to put the temporary sibling, so nothing is
    // written.
    val parent = reportFile.parentFile ?: return
    parent.mkdirs()
    // The destination is touched only by the rename, never by the partial write.
    val tmpFile = File(parent, "${reportFile.name}.tmp")
    tmpFile.writeText(report, Charsets.UTF_8)
    rename(tmpFile.absolutePath, reportFile.absolutePath)
}
