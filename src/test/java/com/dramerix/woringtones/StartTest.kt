/*
 * Launches the app and checks the first screen: the Home title, a navigation icon on the toolbar,
 * the ad view, every catalogue tone in order, and that crash reporting is initialised.
 */
package com.dramerix.woringtones

import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import org.acra.ACRA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.ToneRepository

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun launcherShowsToolbarDrawerAdAndEveryTone() {
        val activity = launch().get()
        assertEquals("Home", title(activity))
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        assertTrue(activity.findViewById<android.view.View>(R.id.adView) is AdView)
        assertEquals(ToneRepository.all.map { it.title }, titles(activity))
        assertTrue(ACRA.isInitialised)
    }
}
