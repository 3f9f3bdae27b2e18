/*
 * A top-level selector that reads a series' seriesId, usable as a key function over SeriesEntity
 * values.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.SeriesEntity

private val SeriesIdGetter: (SeriesEntity) -> Long = { series -> series.seriesId }
