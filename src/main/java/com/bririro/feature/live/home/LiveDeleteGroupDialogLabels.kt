/*
 * Holds the four strings the delete-group dialog shows: title, body and the two button texts.
 */
package com.bririro.feature.live.home

internal data class LiveDeleteGroupDialogLabels(
    val title: String,
    val body: String,
    val cancel: String,
    val confirm: String
)
