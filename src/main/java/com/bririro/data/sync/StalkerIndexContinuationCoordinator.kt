/*
 * Picks which catalog section a Stalker index run works on and what gets queued after a pass. It
 * reads each section's job row and the hydration checkpoints of that section's visible categories
 * through the injected lambdas. chooseNextSection and scheduleNextSection share one test,
 * hasUnfinishedCategories, and both examine MOVIE before SERIES. scheduleEpgIfCatalogIdle looks
 * only at job states and hands the provider to the guide scheduler when neither section is QUEUED
 * or RUNNING.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.XtreamIndexJobEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

/**
 * Decides which Stalker catalog section the index worker takes next and what follows a pass: the
 * next unfinished section, or the guide once the catalog is idle.
 */
internal class StalkerIndexContinuationCoordinator(
    private val persistedCategories: suspend (Long, ContentType) -> List<CategoryEntity>,
    private val hydrationSnapshot: suspend (Long, ContentType, Long) -> StalkerHydrationSnapshot,
    private val visibleCategories: suspend (Long, ContentType, List<CategoryEntity>, StalkerProvider) -> List<CategoryEntity>,
    private val sectionJob: suspend (Long, ContentType) -> XtreamIndexJobEntity?,
    private val scheduleIndex: (Long) -> Unit,
    private val scheduleBackgroundEpg: (LegacyProvider) -> Unit
) {
    /**
     * A null contentType means nothing is left to index; every selection made in this class leaves
     * retryDelaySeconds at its default 0.
     */
    data class SectionSelection(
        val contentType: ContentType?,
        val reason: String,
        val retryDelaySeconds: Long = 0L
    )

    suspend fun chooseNextSection(
        provider: LegacyProvider,
        stalkerProvider: StalkerProvider,
        section: ContentType?,
        force: Boolean,
        now: Long
    ): SectionSelection {
        /**
         * An explicitly requested section is returned without looking at its job state, even when
         * that state is FAILED_PERMANENT.
         */
        if (section != null) return SectionSelection(section, "section ${section.name} requested")
        for (type in INDEXED_SECTIONS) {
            val job = sectionJob(provider.id, type)
            // A permanently failed section is passed over unless forced; e.g. MOVIE failed
            // permanently, SERIES has an unfinished category and force is off, so SERIES is
            // chosen.
            if (job?.state == "FAILED_PERMANENT" && !force) continue
            // With force, the first section, MOVIE, is returned at once, before any checkpoint is
            // read.
            if (force || hasUnfinishedCategories(provider, stalkerProvider, type, now)) {
                return SectionSelection(type, if (force) "forced refresh" else "${type.name} has unfinished categories")
            }
        }
        return SectionSelection(null, "every section is indexed")
    }

    suspend fun scheduleNextSection(provider: LegacyProvider, stalkerProvider: StalkerProvider) {
        val now = System.currentTimeMillis()
        // This is the same test as chooseNextSection without force; any stops at the first pending
        // section, and one index run is queued with no section so the worker picks the section
        // itself.
        if (INDEXED_SECTIONS.any { sectionJob(provider.id, it)?.state != "FAILED_PERMANENT" && hasUnfinishedCategories(provider, stalkerProvider, it, now) }) {
            scheduleIndex(provider.id)
        }
    }

    /**
     * The guide waits for the catalog: it is queued once no section is still queued or running.
     */
    suspend fun scheduleEpgIfCatalogIdle(provider: LegacyProvider) {
        // A section with no job row (null state), or in any state other than QUEUED or RUNNING,
        // counts as idle.
        val busy = INDEXED_SECTIONS.any { sectionJob(provider.id, it)?.state in BUSY_STATES }
        if (!busy) scheduleBackgroundEpg(provider)
    }

    private suspend fun hasUnfinishedCategories(
        provider: LegacyProvider,
        stalkerProvider: StalkerProvider,
        type: ContentType,
        now: Long
    ): Boolean {
        // One snapshot taken at now serves every category of the type, so all of them are judged
        // as of the same moment.
        val snapshot = hydrationSnapshot(provider.id, type, now)
        // A category keeps the section open only while it is incomplete and its retry budget is
        // still above zero; a complete category or one with its budget spent does not.
        return visibleCategories(provider.id, type, persistedCategories(provider.id, type), stalkerProvider)
            .any { !snapshot.isComplete(it.categoryId) && snapshot.retryBudgetRemaining(it.categoryId) > 0 }
    }

    private companion object {
        val INDEXED_SECTIONS = listOf(ContentType.MOVIE, ContentType.SERIES)
        val BUSY_STATES = setOf("QUEUED", "RUNNING")
    }
}
