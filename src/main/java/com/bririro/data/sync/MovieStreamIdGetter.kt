/*
 * A top-level selector that reads a movie's streamId, usable as a key function over MovieEntity
 * values.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.MovieEntity

private val MovieStreamIdGetter: (MovieEntity) -> Long = { movie -> movie.streamId }
