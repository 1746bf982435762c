package com.dramerix.woringtones

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import app.player.MusicPlayer
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * Gives the app what a device has: a default uncaught-exception handler (ACRA wraps it) and a
 * decoder that knows each tone's length. launch() starts the manifest's launcher activity.
 */
abstract class AppTest {
    companion object {
        /**
         * Every source decodes as 5000 ms long, longer than any catalogue duration string.
         */
        const val TONE_MS = 5000

        @JvmStatic
        @BeforeClass
        fun device() {
            // Runs before any activity starts, so ACRA finds a default handler to wrap.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
    }

    // Every MediaPlayer made during the test.
    val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun decoder() {
        // Duration 5000 ms and a preparation delay of 0, so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TONE_MS, 0) }
        // Collects every player made, so a test can count the ones not yet released.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // MusicPlayer is a process-wide object: each test starts from a fresh process's state.
        MusicPlayer.player = MediaPlayer()
        MusicPlayer.playing = false
        MusicPlayer.paused = false
        MusicPlayer.callbacks.clear()
    }

    fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // This throws if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup drives the activity to resumed with a visible window.
        val controller = Robolectric.buildActivity(type, intent).setup()
        // Lets posted work such as layout and list binding run before anything is checked.
        idle()
        return controller
    }

    // Runs what the main thread has due within ms.
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * This throws if the activity has no support action bar.
     */
    fun title(activity: Activity) = (activity as AppCompatActivity).supportActionBar!!.title.toString()

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.recyclerView)

    fun titles(activity: Activity) =
        (0 until list(activity).childCount).map { (row(activity, it, R.id.title) as TextView).text.toString() }

    fun row(activity: Activity, index: Int, id: Int): View = list(activity).getChildAt(index).findViewById(id)

    fun click(activity: Activity, index: Int, id: Int) {
        row(activity, index, id).performClick()
        idle()
    }

    fun favourite(title: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences("iRingTones", 0).getBoolean(title, false)

    // The drawable resource an image shows.
    fun shown(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    // A tap on a drawer item.
    fun drawer(activity: Activity, id: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }
}
