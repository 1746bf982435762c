/*
 * Exercises the home list's rows through ToneAdapter: what a bound row shows, the play, heart and
 * row taps, and how the end of playback returns to the rows. Rows are read by their place among
 * the RecyclerView's children, which here follow catalogue order.
 */
package com.dramerix.woringtones

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import app.player.MusicPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.FavoriteStore

@RunWith(RobolectricTestRunner::class)
class ToneListTest : AppTest() {
    @Test
    fun rowShowsDurationImageColourAndFavouriteState() {
        FavoriteStore.setFavorite(RuntimeEnvironment.getApplication(), "Chime", true)
        val activity = launch().get()
        assertEquals("00:03", (row(activity, 0, R.id.duration) as TextView).text.toString())
        // Bell's "img_bell.png" resolves by the part before the dot to R.drawable.img_bell, while
        // Beep's empty image falls back to the icon.
        assertEquals(R.drawable.img_bell, shown(row(activity, 0, R.id.image)))
        assertEquals(R.drawable.icon, shown(row(activity, 2, R.id.image)))
        // Beep's background colour, alpha included, reaches its row.
        assertEquals(Color.parseColor("#3343A047"), (list(activity).getChildAt(2).background as ColorDrawable).color)
        assertEquals(R.drawable.play_tone, shown(row(activity, 0, R.id.play)))
        // Only Chime was stored as a favourite, so Bell shows the empty heart.
        assertEquals(R.drawable.heart1, shown(row(activity, 0, R.id.heart)))
        assertEquals(R.drawable.heart2, shown(row(activity, 1, R.id.heart)))
    }

    @Test
    fun playControlPlaysStopsAndHandsOverToAnotherRow() {
        val activity = launch().get()
        click(activity, 0, R.id.play)
        assertTrue(MusicPlayer.player.isPlaying)
        assertEquals(R.drawable.pause_tone, shown(row(activity, 0, R.id.play)))
        // Playing another row first stops the current tone and resets every row through
        // onFinished, so only row 1 shows pause.
        click(activity, 1, R.id.play)
        assertEquals(R.drawable.play_tone, shown(row(activity, 0, R.id.play)))
        assertEquals(R.drawable.pause_tone, shown(row(activity, 1, R.id.play)))
        // Tapping the playing row stops it and starts nothing.
        click(activity, 1, R.id.play)
        assertFalse(MusicPlayer.playing)
        assertEquals(R.drawable.play_tone, shown(row(activity, 1, R.id.play)))
    }

    @Test
    fun rowShowsPlayWhenTheToneEndsAndLeavingTheListStopsIt() {
        val controller = launch()
        val activity = controller.get()
        click(activity, 0, R.id.play)
        // TONE_MS plus a margin lets the shadow player reach its end, so CompletionListener calls
        // onFinished and the row shows play again.
        idle(TONE_MS + 100L)
        assertFalse(MusicPlayer.playing)
        assertEquals(R.drawable.play_tone, shown(row(activity, 0, R.id.play)))
        click(activity, 0, R.id.play)
        // Leaving the screen must stop a tone that is still playing.
        controller.pause()
        assertFalse(MusicPlayer.player.isPlaying)
    }

    @Test
    fun heartTogglesTheFavouriteBothWays() {
        val activity = launch().get()
        // Each tap flips the stored flag and redraws, so the heart follows the preference both
        // ways.
        click(activity, 0, R.id.heart)
        assertTrue(favourite("Bell"))
        assertEquals(R.drawable.heart2, shown(row(activity, 0, R.id.heart)))
        click(activity, 0, R.id.heart)
        assertFalse(favourite("Bell"))
        assertEquals(R.drawable.heart1, shown(row(activity, 0, R.id.heart)))
    }

    @Test
    fun rowOpensThePlayerAtTheTonesPlaceInTheCatalogueAlsoWhenFiltered() {
        val activity = launch().get()
        list(activity).getChildAt(2).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TonePlayer::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("index", -1))
        // After the SearchTone broadcast Chime is the first row, yet its index is still 1, because
        // the player gets the tone's place in ToneRepository.all, not in the filtered list.
        activity.sendBroadcast(Intent("SearchTone").putExtra("query", "chime"))
        idle()
        list(activity).getChildAt(0).performClick()
        assertEquals(1, shadowOf(activity).nextStartedActivity.getIntExtra("index", -1))
    }
}
