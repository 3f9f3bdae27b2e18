/*
 * Draws one row of a lazy list of Program entries: invoke looks up the Program at the given index
 * in items and shows its title, formatted start and end times, duration and, when archived, a
 * badge. Only the row at index 0 can get the highlighted look (tinted background, up-next label,
 * bold full-white title), and only when nextProgram is non-null. Only nextProgram's presence is
 * checked, never its contents. One timeFormat instance formats the times of every row.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.domain.model.Program
import com.bririro.feature.playback.R
import java.text.DateFormat
import java.util.Date

class EpgItemContent(
    private val items: List<Program>,
    private val nextProgram: Program?,
    private val timeFormat: DateFormat
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or this lookup throws; the list caller is
        // expected to supply indices from the same items list.
        val program = items[index]
        // The first row is highlighted as the upcoming program when one is known.
        val isNext = index == 0 && nextProgram != null
        
        // clip comes before background so the tint is cut to the 12dp rounded corners; swapping
        // them would paint square corners behind the row.
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(if (isNext) AppColors.brand.copy(alpha = 0.08f) else Color.Transparent)
        ) {
            Column(modifier = androidx.compose.ui.Modifier.padding(12.dp)) {
                if (isNext) {
                    Text(
                        text = stringResource(R.string.epg_up_next),
                        color = AppColors.brand,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // This spacer sits inside the isNext branch, so ordinary rows start directly
                    // with the title and have no empty gap.
                    Spacer(modifier = androidx.compose.ui.Modifier.height(4.dp))
                }
                // A single line with ellipsis keeps every row the same height; ordinary rows dim
                // the title to 80% white.
                Text(
                    text = program.title,
                    color = if (isNext) Color.White else Color.White.copy(alpha = 0.8f),
                    fontWeight = if (isNext) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = androidx.compose.ui.Modifier.height(2.dp))
                Row {
                    // Date(Long) reads startTime and endTime as epoch milliseconds, and both are
                    // formatted with the shared timeFormat before filling the range string.
                    Text(
                        text = stringResource(
                            R.string.time_range_format,
                            timeFormat.format(Date(program.startTime)),
                            timeFormat.format(Date(program.endTime))
                        ),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
                    // The duration is taken as Program's durationMinutes, not derived here from
                    // the start and end times.
                    Text(
                        text = stringResource(R.string.label_duration_min, program.durationMinutes),
                        color = AppColors.textTertiary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    if (program.hasArchive) {
                        // The gap is inside the hasArchive branch, so rows without the badge end
                        // with no trailing space.
                        Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
                        StatusPill(
                            label = stringResource(R.string.player_archive_badge),
                            containerColor = AppColors.warning,
                            contentColor = Color.Black
                        )
                    }
                }
            }
        }
    }
}
