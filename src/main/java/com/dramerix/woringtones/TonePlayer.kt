/*
 * Plays tones from ToneRepository.all one at a time. The screen shows the title, a favorite heart,
 * artwork, elapsed and total time, a seek bar, and previous, repeat, play/pause, stop and next
 * controls. onCreate binds the views, loads a banner and an interstitial ad, reads the start index
 * from the "index" extra, shows that tone and starts it. All playback goes through the shared
 * MusicPlayer object. startPlayback, stopPlayback and resetProgress keep the play/pause icon, the
 * playing flag and the progress Handler in step with it, and updateProgress turns the player
 * position into the elapsed label and seek bar value.
 */
package com.dramerix.woringtones

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import listeners.AdsInitListener
import callbacks.PlaybackListener
import callbacks.ProgressTicker
import app.player.MusicPlayer
import player.ViewResetRunnable
import repository.ToneRepository
import storage.FavoriteStore
import app.tone.ToneModel

class TonePlayer : AppCompatActivity(), View.OnClickListener {

    companion object{
        const val DEFAULT_INDEX = 0
    }

    lateinit var seekBar: SeekBar
    /**
     * Tag for the interstitial load logs in onCreate.
     */
    var logTag = "MainActivity"
    lateinit var titleView: TextView
    lateinit var heartButton: ImageView
    lateinit var totalDuration: TextView
    lateinit var timePassed: TextView
    lateinit var toneImage: ImageView
    lateinit var previousButton: ViewGroup
    lateinit var repeatButton: ViewGroup
    lateinit var playPauseButton: ViewGroup
    lateinit var stopButton: ViewGroup
    lateinit var nextButton: ViewGroup
    lateinit var repeatImage: ImageView
    lateinit var playPauseImage: ImageView
    lateinit var mAdView: AdView
    var interstitialAd: InterstitialAd? = null
    /**
     * Replaced in onCreate by ToneRepository.all; every lookup indexes it with currentIndex.
     */
    var models: ArrayList<ToneModel> = ArrayList<ToneModel>()
    /**
     * Stays null until the first startPlayback, and each later startPlayback creates a new Handler
     * and ProgressTicker.
     */
    var progressHandler: Handler? = null
    lateinit var progressRunnable: ProgressTicker
    var repeatEnabled: Boolean = false
    /**
     * Index into models for the tone being shown. It starts from the "index" extra, and
     * previous/next wrap it around the list ends.
     */
    var currentIndex: Int = 0
    /**
     * Local flag only; togglePlayPause decides from MusicPlayer.playing and MusicPlayer.paused,
     * not from this field.
     */
    var playing = false
    lateinit var playbackListener: PlaybackListener

    /**
     * Fills every per-tone view from models[currentIndex], so it must run after the views are
     * bound in onCreate and after any index change.
     */
    fun updateUi() {
        titleView.text = models[currentIndex].title
        val title = models[currentIndex].title
        val sharedPreferences = getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
        // A title key that is absent counts as not favorite, so it shows heart1.
        val isFavorite = sharedPreferences.getBoolean(title, false)
        if (!isFavorite) {
            heartButton.setImageResource(R.drawable.heart1)
        } else {
            heartButton.setImageResource(R.drawable.heart2)
        }
        totalDuration.text = models[currentIndex].duration
        if (models[currentIndex].image.isNotEmpty()) {
            val path: Uri =
                Uri.parse("android.resource://${packageName}/drawable/${models[currentIndex].image.split(".")[0]}")
            Log.e("tag", "uri: ${path}")
            // Clearing the URI first makes the ImageView load the drawable again even when the new
            // URI equals the previous one.
            toneImage.setImageURI(null)
            toneImage.setImageURI(path)
        } else {
            toneImage.setImageResource(R.drawable.icon)
        }
    }

    /**
     * Chooses among three states from MusicPlayer's flags: playing pauses it, paused resumes it,
     * and anything else starts the current tone from the beginning.
     */
    fun togglePlayPause() {
        if (MusicPlayer.playing) {
            MusicPlayer.pause()
            playPauseImage.setImageResource(R.drawable.play_tone)
            playing = false
        } else if (MusicPlayer.paused) {
            MusicPlayer.resume()
            playPauseImage.setImageResource(R.drawable.pause_tone)
            playing = true
        } else {
            startPlayback()
        }
    }

    /**
     * The first resetProgress cancels any ticker left from an earlier tone before MusicPlayer.play
     * is called.
     */
    fun startPlayback() {
        resetProgress()
        MusicPlayer.play(this, models[currentIndex])
        playPauseImage.setImageResource(R.drawable.pause_tone)
        resetProgress()
        // playing ends up true because it is set after the second resetProgress, which clears it.
        playing = true
        progressHandler = Handler(Looper.getMainLooper())
        progressRunnable = ProgressTicker(this)
        // The first tick is posted 1000 ms later, while updateProgress fills the labels right
        // away.
        progressHandler?.postDelayed(progressRunnable, 1000)
        updateProgress()
    }

    fun resetProgress() {
        playing = false
        // When progressHandler is still null, the safe call skips its argument, so the
        // uninitialized progressRunnable is not read on the first startPlayback.
        progressHandler?.removeCallbacks(progressRunnable)
        seekBar.progress = 0
        timePassed.text = "00:00"
    }

    fun stopPlayback() {
        MusicPlayer.stop()
        playPauseImage.setImageResource(R.drawable.play_tone)
        resetProgress()
    }

    /**
     * Reads the position only while MusicPlayer is playing or paused and otherwise shows zero; it
     * also writes the value back to MusicPlayer.position.
     */
    fun updateProgress() {
        var streamPosition = 0
        if (MusicPlayer.playing || MusicPlayer.paused) {
            streamPosition = MusicPlayer.player.currentPosition
            MusicPlayer.position = streamPosition
        }
        // For 125000 ms the seconds are 125 % 60 = 05 and the minutes are 2, giving "02:05". Hours
        // are not shown, so 3700000 ms gives "01:40".
        val seconds = String.format("%02d", streamPosition.toLong() / 1000 % 60)
        val minutes = String.format("%02d", streamPosition.toLong() / 1000 / 60 % 60)
        timePassed.text = "$minutes:$seconds"
        Log.e("tag", "progress: ${streamPosition / 1000}")
        // The seek bar counts whole seconds, so 125000 ms sets it to 125.
        seekBar.progress = streamPosition / 1000
    }

    override fun onClick(view: View) {
        // Every click dims the tapped view and then queues ViewResetRunnable on the main thread
        // after 100 ms.
        view.alpha = 0.5f
        Handler(Looper.getMainLooper()).postDelayed(ViewResetRunnable(view), 100)
        // Flips the favorite state stored under the tone's title and swaps the icon, with heart2
        // meaning favorite.
        if (view.id == R.id.heart) {
            val title = models[currentIndex].title
            val sharedPreferences = getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
            val isFavorite = sharedPreferences.getBoolean(title, false)
            if (!isFavorite) {
                FavoriteStore.setFavorite(this, models[currentIndex].title, true)
                heartButton.setImageResource(R.drawable.heart2)
            } else {
                FavoriteStore.setFavorite(this, models[currentIndex].title, false)
                heartButton.setImageResource(R.drawable.heart1)
            }
        } else if (view.id == R.id.previous) {
            // Stops first and then calls togglePlayPause, which acts on MusicPlayer's state after
            // the stop.
            stopPlayback()
            currentIndex--
            if (currentIndex < 0) {
                // Going back from index 0 wraps to the last tone, so with five tones index 0
                // becomes 4.
                currentIndex = models.size - 1
            }
            updateUi()
            togglePlayPause()
        } else if (view.id == R.id.repeat) {
            // Only the flag and the icon tint change here: colorPrimary when repeat is on and gray
            // when it is off.
            repeatEnabled = !repeatEnabled
            if (repeatEnabled) {
                repeatImage.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                repeatImage.setColorFilter(
                    ContextCompat.getColor(this, R.color.gray),
                    PorterDuff.Mode.SRC_IN
                )
            }
        } else if (view.id == R.id.playPause) {
            togglePlayPause()
        } else if (view.id == R.id.stop) {
            stopPlayback()
        } else if (view.id == R.id.next) {
            stopPlayback()
            currentIndex++
            if (currentIndex >= models.size) {
                // Going past the last tone wraps to index 0, so with five tones index 4 becomes 0.
                currentIndex = 0
            }
            updateUi()
            togglePlayPause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tone_player)
        MobileAds.initialize(this, AdsInitListener())
        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        InterstitialAd.load(this,
            "ca-app-pub-xxxxxxxxxxxxxxxx/xxxxxxxxxx",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(logTag, "loaded.")
                    this@TonePlayer.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(logTag, loadAdError.toString())
                    // Here interstitialAd is the activity's field, so a failed load leaves nothing
                    // for onStop to show.
                    interstitialAd = null
                }
            })
        models = ToneRepository.all
        // Falls back to DEFAULT_INDEX (0) when the extra is absent.
        currentIndex = intent.getIntExtra("index", DEFAULT_INDEX)
        titleView = findViewById(R.id.title)
        heartButton = findViewById(R.id.heart)
        toneImage = findViewById(R.id.image)
        seekBar = findViewById(R.id.seekbar)
        timePassed = findViewById(R.id.timePassed)
        totalDuration = findViewById(R.id.totalDuration)
        previousButton = findViewById(R.id.previous)
        repeatButton = findViewById(R.id.repeat)
        repeatImage = findViewById(R.id.repeatImg)
        playPauseButton = findViewById(R.id.playPause)
        playPauseImage = findViewById(R.id.playPauseImg)
        stopButton = findViewById(R.id.stop)
        nextButton = findViewById(R.id.next)
        heartButton.setOnClickListener(this)
        previousButton.setOnClickListener(this)
        repeatButton.setOnClickListener(this)
        playPauseButton.setOnClickListener(this)
        stopButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        heartButton.setColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )
        updateUi()
        playbackListener = PlaybackListener(this)
        // Registered after updateUi and before startPlayback. It is removed in onStop and added
        // again in onRestart.
        MusicPlayer.callbacks.add(playbackListener)
        startPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        MusicPlayer.callbacks.add(playbackListener)
    }

    /**
     * Leaving the screen always stops playback and clears progress. The interstitial is shown
     * here, but only if it has finished loading, and only once.
     */
    override fun onStop() {
        super.onStop()
        resetProgress()
        MusicPlayer.stop()
        interstitialAd?.show(this@TonePlayer)
        interstitialAd = null
        MusicPlayer.removeCallback(playbackListener)
    }
}
