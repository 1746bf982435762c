/*
 * Drives the launcher screen under Robolectric: each test launches it through AppTest, then works
 * the drawer, the toolbar's search view, the tone rows or the audio-focus callback, and reads back
 * titles, rows and started intents. Favourites are stored through FavoriteStore before launch, so
 * the first bind of the rows already sees them. The MusicPlayer flags asserted here start each
 * test from the state AppTest resets them to.
 */
package com.dramerix.woringtones

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.player.MusicPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.ToneRepository
import storage.FavoriteStore

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    /**
     * Sets the query on the search action's view without submitting it; idle() then lets the list
     * update before titles are read.
     */
    private fun search(activity: Activity, query: String) {
        val item = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search)
        (item.actionView as SearchView).setQuery(query, false)
        idle()
    }

    @Test
    fun favouritesListShowsOnlyFavouriteTonesAndSearchFiltersThem() {
        FavoriteStore.setFavorite(RuntimeEnvironment.getApplication(), "Bell", true)
        FavoriteStore.setFavorite(RuntimeEnvironment.getApplication(), "Chime", true)
        val activity = launch().get()
        drawer(activity, R.id.nav_favorites)
        assertEquals("Favourites", title(activity))
        assertEquals(listOf("Bell", "Chime"), titles(activity))
        // Search also works on the favourites list: "ch" keeps Chime and drops Bell.
        search(activity, "ch")
        assertEquals(listOf("Chime"), titles(activity))
    }

    @Test
    fun favouritesListShowsEachFavouriteOnceWhenItsViewIsMadeAgain() {
        FavoriteStore.setFavorite(RuntimeEnvironment.getApplication(), "Chime", true)
        val activity = launch().get() as MainActivity
        drawer(activity, R.id.nav_favorites)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
        val favourites = host.childFragmentManager.primaryNavigationFragment!!
        // Detaching and attaching the favourites fragment rebuilds its view and its list, which
        // must still hold Chime exactly once.
        host.childFragmentManager.beginTransaction().detach(favourites).commitNow()
        host.childFragmentManager.beginTransaction().attach(favourites).commitNow()
        idle()
        assertEquals(listOf("Chime"), titles(activity))
    }

    @Test
    fun searchNarrowsTheListByTitleAndClearingShowsAllAgain() {
        val activity = launch().get()
        // Matching ignores case: "BE" finds Bell and Beep, kept in catalogue order.
        search(activity, "BE")
        assertEquals(listOf("Bell", "Beep"), titles(activity))
        search(activity, "zz")
        assertEquals(listOf<String>(), titles(activity))
        // An empty query matches every title, and the size check after it shows that filtering
        // never changed ToneRepository.all.
        search(activity, "")
        assertEquals(listOf("Bell", "Chime", "Beep"), titles(activity))
        assertEquals(3, ToneRepository.all.size)
    }

    @Test
    fun drawerItemsNavigateOrOpenTheirLinks() {
        val activity = launch().get() as MainActivity
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.openDrawer(GravityCompat.START, false)
        idle()
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START))
        drawer(activity, R.id.nav_player)
        // Gives the drawer's close a second of main-thread time before the next line settles it.
        idle(1000)
        drawerLayout.computeScroll() // what the next frame's drawing does: the drawer slides shut
        idle()
        assertEquals("Player", title(activity))
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START))
        // Up from Player goes back to Home and reports that it navigated.
        assertTrue(activity.onSupportNavigateUp())
        idle()
        assertEquals("Home", title(activity))

        // Each drawer link is read from the activity's queue of started intents, in the order they
        // were started.
        val started = shadowOf(activity)
        drawer(activity, R.id.nav_rate)
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.dramerix.woringtones", it.dataString)
        }
        drawer(activity, R.id.nav_privacy)
        assertEquals("http://policy-pages.example/privacy-policy.html", started.nextStartedActivity.dataString)
        // Share wraps a text intent in a chooser, and the store link travels as EXTRA_TEXT inside
        // it.
        drawer(activity, R.id.nav_share)
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.dramerix.woringtones", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun focusLossPausesAndGainResumesOnlyAPausedTone() {
        val activity = launch().get() as MainActivity
        // With nothing playing, focus loss must not mark playback as paused.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(MusicPlayer.paused)

        row(activity, 0, R.id.play).performClick()
        idle()
        // A duckable loss is treated as a loss: the playing tone is paused.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertTrue(MusicPlayer.paused)
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(MusicPlayer.playing && MusicPlayer.player.isPlaying)

        // After a stop, regaining focus must start nothing, since only a paused tone resumes.
        MusicPlayer.stop()
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(MusicPlayer.playing)
    }
}
