/*
 * Plays bundled tones through one shared MediaPlayer, keeping playing and paused flags and a saved
 * position alongside it. play looks up the tone's raw resource, resets the player and prepares it
 * asynchronously, so sound begins only later. pause records the position that resume seeks back
 * to, and stop resets the player and clears both flags.
 */
package app.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import app.tone.ToneModel

object MusicPlayer {

        var player: MediaPlayer = MediaPlayer()
        var playing: Boolean = false
        var paused: Boolean = false
        var position = 0

        val callbacks = ArrayList<PlaybackCallback>()

        interface PlaybackCallback {
            fun onFinished()
        }

        fun play(context: Context, tone: ToneModel) {
            playing = true
            paused = false
            // Only the text before the first dot is used, so a file name like "rain.mp3" is looked
            // up as the raw resource "rain".
            val id = context.resources.getIdentifier(
                tone.fileName.split(".")[0],
                "raw", context.packageName
            )
            try {
                // Resetting returns the shared player to its idle state, so a new data source can
                // be set even if another tone was loaded.
                player.reset()
                player.setDataSource(context, Uri.parse("android.resource://${context.packageName}/$id"))
                try {
                    // Playback starts only when the asynchronous preparation finishes, so play
                    // returns before any sound, with the flags already set.
                    player.setOnPreparedListener(MediaPlayer.OnPreparedListener(MediaPlayer::start))
                    player.setOnCompletionListener(CompletionListener(context))
                    player.prepareAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A null argument, or a callback that is not in callbacks, leaves the list unchanged.
         */
        fun removeCallback(callback: PlaybackCallback?) {
            if (callback == null) return
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        fun pause() {
            Log.e("MyMediaPlayer", "pause")
            if (player.isPlaying) {
                player.pause()
                paused = true
                playing = false
                // Saved so that resume can seek back to this point.
                position = player.currentPosition
            }
        }

        fun resume() {
            Log.e("MyMediaPlayer", "resume")
            // Only pause sets this flag, so resume does nothing after stop or before any pause.
            if (paused) {
                player.seekTo(position)
                player.start()
                playing = true
                paused = false
            }
        }

        fun stop() {
            Log.e("MyMediaPlayer", "stop")
            if (player.isPlaying) {
                player.pause()
                player.stop()
            }
            // Reset runs even when nothing is playing, so a paused tone is discarded too.
            player.reset()
            playing = false
            paused = false
        }
}
