/*
 * Checks the single-tone player screen, opened with the same intent a tap on a home row starts, so
 * it receives the tone's catalogue index. Time moves with idle, which runs the per-second progress
 * ticker and, at TONE_MS, the shadow player's completion. The tests cover the shown time and
 * heart, wrapping previous and next, repeat through PlaybackListener, and pause against stop.
 */
package com.dramerix.woringtones

import android.widget.TextView
import app.player.MusicPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class TonePlayerTest : AppTest() {
    // Opens the player as a tap on a home row does.
    private fun open(index: Int): ActivityController<TonePlayer> {
        val activity = launch().get()
        list(activity).getChildAt(index).performClick()
        // The intent the home row started is built into a TonePlayer here, since Robolectric only
        // records started activities.
        val controller = Robolectric.buildActivity(TonePlayer::class.java, shadowOf(activity).nextStartedActivity).setup()
        idle()
        return controller
    }

    private fun tap(player: TonePlayer, id: Int) {
        player.findViewById<android.view.View>(id).performClick()
        idle()
    }

    private fun text(player: TonePlayer, id: Int) = player.findViewById<TextView>(id).text.toString()

    @Test
    fun screenPlaysTheToneFollowsItsTimeTogglesTheHeartAndStopsWhenLeft() {
        val controller = open(1)
        val player = controller.get()
        assertEquals("Chime", text(player, R.id.title))
        assertEquals("00:04", text(player, R.id.totalDuration))
        assertTrue(MusicPlayer.player.isPlaying)
        // Three seconds of idle show "00:02" and progress 2, so the seek bar counts whole seconds.
        idle(3000)
        assertEquals("00:02", text(player, R.id.timePassed))
        assertEquals(2, player.seekBar.progress)
        tap(player, R.id.heart)
        assertTrue(favourite("Chime"))
        assertEquals(R.drawable.heart2, shown(player.heartButton))
        tap(player, R.id.heart)
        assertFalse(favourite("Chime"))
        controller.pause().stop()
        assertFalse(MusicPlayer.player.isPlaying)
    }

    @Test
    fun previousAndNextWrapAroundAndPlayTheNewTone() {
        val player = open(0).get()
        // Previous from the first tone wraps to the last, Beep, and next from there wraps back to
        // Bell.
        tap(player, R.id.previous)
        assertEquals("Beep", text(player, R.id.title))
        assertTrue(MusicPlayer.player.isPlaying)
        tap(player, R.id.next)
        assertEquals("Bell", text(player, R.id.title))
        assertTrue(MusicPlayer.player.isPlaying)
        // Switching tones must release the old MediaPlayer: of all players created, just one is
        // not in END.
        assertEquals(1, players.count { it.state != ShadowMediaPlayer.State.END })
    }

    @Test
    fun repeatStartsTheToneAgainWhenOnAndStopsWhenOff() {
        val player = open(0).get()
        tap(player, R.id.repeat)
        // With repeat on, the tone's end starts it again, so it is playing after TONE_MS.
        idle(TONE_MS + 500L)
        assertTrue(MusicPlayer.player.isPlaying)
        tap(player, R.id.repeat)
        // With repeat off, the next end stops playback and the button shows play.
        idle(TONE_MS.toLong())
        assertFalse(MusicPlayer.playing)
        assertEquals(R.drawable.play_tone, shown(player.playPauseImage))
    }

    @Test
    fun repeatStillWorksAfterTheScreenIsLeftAndShownAgain() {
        val controller = open(0)
        val player = controller.get()
        // Leaving and showing the screen again must keep the completion callback that repeat
        // depends on.
        controller.pause().stop().restart().resume()
        tap(player, R.id.playPause)
        tap(player, R.id.repeat)
        idle(TONE_MS + 500L)
        assertTrue(MusicPlayer.player.isPlaying)
    }

    @Test
    fun pauseKeepsThePositionAndStopThenPlayStartsAnew() {
        val player = open(0).get()
        // The paused second does not count: one second before the pause and two after it give the
        // same "00:02" as three unbroken seconds.
        idle(1000)
        tap(player, R.id.playPause)
        assertTrue(MusicPlayer.paused)
        idle(1000)
        tap(player, R.id.playPause)
        assertTrue(MusicPlayer.player.isPlaying)
        idle(2000)
        assertEquals("00:02", text(player, R.id.timePassed))
        // Stop resets the shown time and the button, and the next play starts from position 0,
        // unlike resuming after pause.
        tap(player, R.id.stop)
        assertEquals("00:00", text(player, R.id.timePassed))
        assertEquals(R.drawable.play_tone, shown(player.playPauseImage))
        tap(player, R.id.playPause)
        assertTrue(MusicPlayer.player.isPlaying)
        assertEquals(0, MusicPlayer.player.currentPosition)
    }
}
