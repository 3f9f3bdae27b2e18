/*
 * Checks the player's pure input helpers: how a key press maps to an action for a given player
 * state, how a typed number picks a channel, and how the next episode is found across seasons.
 * Each case builds its state or list directly and asserts on the returned value, so no view model,
 * engine or looper is involved.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Season
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlayerInputTest {
    /**
     * Builds a key press with the given digit, which defaults to -1 for keys that are not digits,
     * and returns only the action from the decision.
     */
    private fun decide(state: PlayerInputState, key: PlayerInputKey, digit: Int = -1) =
        resolvePlayerInputDecision(state, PlayerInputKeyPress(key, digit)).action

    @Test
    fun liveKeysZapAndVodKeysSeek() {
        val live = PlayerInputState(isLive = true)
        assertEquals(PlayerInputAction.PlayNext, decide(live, PlayerInputKey.CHANNEL_UP))
        // In live playback DOWN zaps to the previous channel, just as channel-down would.
        assertEquals(PlayerInputAction.PlayPrevious, decide(live, PlayerInputKey.DOWN))
        assertEquals(PlayerInputAction.InputNumericDigit(7), decide(live, PlayerInputKey.DIGIT, 7))
        assertEquals(PlayerInputAction.OpenChannelList, decide(live, PlayerInputKey.LEFT))
        val vod = PlayerInputState(isLive = false)
        // When not live, the same directional keys seek, and a digit is passed on instead of
        // starting a channel number.
        assertEquals(PlayerInputAction.SeekForward, decide(vod, PlayerInputKey.RIGHT))
        assertEquals(PlayerInputAction.Pass, decide(vod, PlayerInputKey.DIGIT, 7))
    }

    @Test
    fun backClosesWhatIsOpenFirst() {
        val live = PlayerInputState(isLive = true)
        // With nothing open, back is handed on to the caller.
        assertEquals(PlayerInputAction.DelegateBack, decide(live, PlayerInputKey.BACK))
        assertEquals(PlayerInputAction.CloseChannelInfo, decide(live.copy(showChannelInfo = true), PlayerInputKey.BACK))
        assertEquals(
            PlayerInputAction.DismissAudioVideoOffset,
            decide(live.copy(modal = PlayerModal.AudioVideoOffset, showChannelInfo = true), PlayerInputKey.BACK)
        )
        // A visible close-playback confirmation is cancelled by back instead of playback being
        // left.
        assertEquals(PlayerInputAction.CancelClosePlayback, decide(live.copy(closePlaybackConfirmationVisible = true), PlayerInputKey.BACK))
    }

    @Test
    fun aTypedNumberSelectsTheChannelCarryingItElseThePosition() {
        // Channel 2 carries number 7, so 7 picks it. 2 matches no channel number, and because this
        // list is numbered it is not taken as a position, so the result is null.
        val numbered = listOf(Channel(id = 1, number = 101), Channel(id = 2, number = 7))
        assertEquals(2L, channelForNumber(numbered, 7)?.id)
        assertEquals(null, channelForNumber(numbered, 2))
        // Without numbers, 2 is taken as a 1-based position and picks the second channel.
        val unnumbered = listOf(Channel(id = 1), Channel(id = 2))
        assertEquals(2L, channelForNumber(unnumbered, 2)?.id)
    }

    @Test
    fun theNextEpisodeFollowsIntoTheNextSeasonAndNoneFollowsTheLast() {
        val s1e1 = Episode(id = 1, seasonNumber = 1, episodeNumber = 1)
        val s1e2 = Episode(id = 2, seasonNumber = 1, episodeNumber = 2)
        val s2e1 = Episode(id = 3, seasonNumber = 2, episodeNumber = 1)
        // The seasons are out of order, season 3 is given without episodes, and season 1 lists its
        // episodes backwards, so the results must come from season and episode numbers rather than
        // list order.
        val seasons = listOf(Season(2, listOf(s2e1)), Season(3), Season(1, listOf(s1e2, s1e1)))
        assertEquals(s1e2, nextEpisodeAfter(seasons, s1e1))
        assertEquals(s2e1, nextEpisodeAfter(seasons, s1e2))
        // s2e1 is the last episode listed, and an episode found in no season also gets null.
        assertNull(nextEpisodeAfter(seasons, s2e1))
        assertNull(nextEpisodeAfter(seasons, Episode(id = 9)))
    }
}
