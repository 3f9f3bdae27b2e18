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

import com.bririro.domain.model.Season

/**
 * Draws one season chip per list index and marks the chip whose season equals selectedSeason.
 */
@OptIn(ComposeCompilerApi::class)
class SeasonItemContentLambda(
    private val items: List<Season>,
    private val selectedSeason: Season?,
    private val onSeasonSelected: (Season) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changed1 = changed

        // Mark scope and index as changed or unchanged unless the caller already knows
        if ((changed and 6) == 0) {
            changed1 = changed1 or if (composer.changed(item)) 4 else 2
        }
        if ((changed and 48) == 0) {
            changed1 = changed1 or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when the masked flags equal 146 exactly; for example, flags 18
        // give 18 and 147 = 18, so it runs.
        if (!composer.shouldExecute((changed1 and 147) != 146, changed1 and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    changed1,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            
            // The index comes from the lazy list and must be within items, or this throws.
            val season = items[index]
            composer.startReplaceGroup(560947204)
            sourceInformation(composer, "C*558@27607L28,555@27421L248:SeriesDetailScreen.kt#hjxw6j")
            // This uses equality rather than identity, so a separate but equal Season still shows
            // as selected.
            val selected = season == selectedSeason
            sourceInformationMarkerStart(composer, 18100803, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // The handler is rebuilt when either the callback or the season changes, so a click
            // never reaches a stale pair.
            val invalid = composer.changed(
                onSeasonSelected
            ) or composer.changedInstance(season)
            var remembered = composer.rememberedValue()
            
            if (invalid || remembered === Composer.Empty) {
                remembered = SeasonSelectAction(onSeasonSelected, season)
                composer.updateRememberedValue(
                    remembered
                )
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            SeasonChip(season, selected, onClick, composer, 0)
            // This closes the group opened above and must run before tracing ends.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            
            return
        }
    }
}
