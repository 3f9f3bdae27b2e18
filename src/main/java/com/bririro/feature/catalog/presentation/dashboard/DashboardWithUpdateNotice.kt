/*
 * Copies the snapshot, replacing only its update notice, which may be null.
 */
package com.bririro.feature.catalog.presentation.dashboard

private fun DashboardSnapshot.withUpdateNotice(notice: DashboardUpdateNotice?) =
    copy(updateNotice = notice)
