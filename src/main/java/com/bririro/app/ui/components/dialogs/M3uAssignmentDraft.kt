/*
 * Groups a series name, season and episode number, all kept as strings.
 */
package com.bririro.app.ui.components.dialogs

internal data class M3uAssignmentDraft(
    val seriesName: String,
    val seasonNumber: String,
    val episodeNumber: String
)
