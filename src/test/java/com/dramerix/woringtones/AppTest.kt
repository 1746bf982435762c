package com.dramerix.woringtones

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import app.player.MusicPlayer
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Gives the app what a device has: a default uncaught-exception handler (ACRA wraps it) and a
 * decoder that knows each tone's length. launch() starts the manifest's launcher activity.
 */
abstract class AppTest {
    companion object {
        const val TONE_MS = 3000

        @JvmStatic
        @BeforeClass
        fun device() {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
    }

    @Before
    fun decoder() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TONE_MS, 0) }
        // MusicPlayer is a process-wide object: each test starts from a fresh process's state.
        MusicPlayer.player = MediaPlayer()
        MusicPlayer.playing = false
        MusicPlayer.paused = false
        MusicPlayer.playlist.clear()
    }

    fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
