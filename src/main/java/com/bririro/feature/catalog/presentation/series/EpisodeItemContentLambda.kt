package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.bririro.domain.model.Episode
import com.bririro.domain.model.Series
import com.bririro.domain.trakt.TraktCustomListItem

/**
 * Draws one EpisodeItem per list index with four remembered action handlers and optional Trakt
 * list data.
 */
@OptIn(ComposeCompilerApi::class)
class EpisodeItemContentLambda(
    private val items: List<Episode>,
    private val series: Series?,
    private val fallbackCover: String?,
    private val onEpisodeClick: (Episode) -> Unit,
    private val copyEpisodeUrl: (Episode) -> Unit,
    private val onDownloadEpisode: (Episode) -> Unit,
    private val onCastEpisode: (Episode) -> Unit,
    private val isCasting: Boolean
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changed = changed

        // Mark scope and index as changed or unchanged unless the caller already knows
        if ((changed and 6) == 0) {
            changed = changed or if (composer.changed(item)) 4 else 2
        }
        if ((changed and 48) == 0) {
            changed = changed or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when the masked flags equal 146 exactly; for example, flags 18
        // give 18 and 147 = 18, so it runs.
        if (!composer.shouldExecute((changed and 147) != 146, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            
            // The index comes from the lazy list and must be within items, or this throws.
            val episode = items[index]
            composer.startReplaceGroup(-977103980)
            sourceInformation(
                composer,
                "C*592@29267L27,593@29332L27,594@29398L30,595@29463L26,588@29034L524:SeriesDetailScreen.kt#hjxw6j"
            )
            // Without a series there is no Trakt list item, and the episode is drawn with null
            // instead.
            val trakt: TraktCustomListItem? =
                if (series != null) traktEpisodeListItem(series, episode) else null
            // Every episode in the list shares the same fallback cover.
            val cover = fallbackCover

            sourceInformationMarkerStart(composer, -1832627842, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // Each handler is keyed on its own callback plus the episode, so changing one callback
            // rebuilds only that handler.
            val clickInvalid = composer.changed(
                onEpisodeClick
            ) or composer.changedInstance(episode)
            // The four remember blocks read slots in this fixed order, and making any one
            // conditional would hand later handlers the wrong remembered value.
            var rememberedClick = composer.rememberedValue()
            
            if (clickInvalid || rememberedClick === Composer.Empty) {
                rememberedClick = EpisodeClickAction(onEpisodeClick, episode)
                composer.updateRememberedValue(
                    rememberedClick
                )
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1832625762, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // This is rebuilt only when copyEpisodeUrl or the episode changes.
            val copyInvalid = composer.changed(
                copyEpisodeUrl
            ) or composer.changedInstance(episode)
            var rememberedCopy = composer.rememberedValue()
            
            if (copyInvalid || rememberedCopy === Composer.Empty) {
                rememberedCopy = CopyEpisodeUrlAction(copyEpisodeUrl, episode)
                composer.updateRememberedValue(
                    rememberedCopy
                )
            }
            @Suppress("UNCHECKED_CAST")
            val onCopyUrl = rememberedCopy as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1832623647, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // This is rebuilt only when onDownloadEpisode or the episode changes.
            val downloadInvalid = composer.changed(
                onDownloadEpisode
            ) or composer.changedInstance(episode)
            var rememberedDownload = composer.rememberedValue()
            
            if (downloadInvalid || rememberedDownload === Composer.Empty) {
                rememberedDownload = DownloadEpisodeAction(onDownloadEpisode, episode)
                composer.updateRememberedValue(
                    rememberedDownload
                )
            }
            @Suppress("UNCHECKED_CAST")
            val onDownload = rememberedDownload as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1832621571, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // This is rebuilt only when onCastEpisode or the episode changes.
            val castInvalid = composer.changed(
                onCastEpisode
            ) or composer.changedInstance(episode)
            var rememberedCast = composer.rememberedValue()
            
            if (castInvalid || rememberedCast === Composer.Empty) {
                rememberedCast = CastEpisodeAction(onCastEpisode, episode)
                composer.updateRememberedValue(
                    rememberedCast
                )
            }
            @Suppress("UNCHECKED_CAST")
            val onCast = rememberedCast as () -> Unit
            sourceInformationMarkerEnd(composer)

            // isCasting is passed straight through, so every episode row shows the same casting
            // state.
            EpisodeItem(
                episode,
                trakt,
                cover,
                onClick,
                onCopyUrl,
                onDownload,
                onCast,
                isCasting,
                composer,
                0,
                0
            )
            // This closes the group opened above and must run before tracing ends.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            
            return
        }
    }
}
