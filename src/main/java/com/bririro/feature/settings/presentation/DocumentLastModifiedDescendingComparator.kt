/*
 * Sorts documents newest first by their last-modified time.
 */
package com.bririro.feature.settings.presentation

import androidx.documentfile.provider.DocumentFile

class DocumentLastModifiedDescendingComparator : Comparator<DocumentFile> {
    override fun compare(a: DocumentFile, b: DocumentFile): Int {
        // The arguments are swapped to reverse the natural order: times 200 and 100 put the 200
        // document first.
        return compareValues(b.lastModified(), a.lastModified())
    }
}
