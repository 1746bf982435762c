package app.player

import android.content.Context
import android.media.MediaPlayer

/**
 * At the end of a tone, clears MusicPlayer's flags and tells every callback in the playlist.
 * The playlist is copied first, so a callback may remove itself.
 */
class CompletionListener(val context: Context) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        MusicPlayer.playing = false
        MusicPlayer.paused = false
        MusicPlayer.playlist.toList().forEach { it.onFinished() }
    }
}
