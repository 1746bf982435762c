package app.player

import android.content.Context
import android.media.MediaPlayer

/**
 * At the end of a tone, clears MusicPlayer's flags and tells every one of MusicPlayer.callbacks.
 * The list is copied first, so a callback may remove itself.
 */
class CompletionListener(val context: Context) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        // Flags are cleared before the callbacks run, so a callback that restarts the tone leaves
        // them as it set them.
        MusicPlayer.playing = false
        MusicPlayer.paused = false
        MusicPlayer.callbacks.toList().forEach { it.onFinished() }
    }
}
