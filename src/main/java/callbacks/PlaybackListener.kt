package callbacks

import app.player.MusicPlayer
import com.dramerix.woringtones.TonePlayer

/**
 * At the end of a tone, starts it again when repeat is on and stops playback otherwise.
 */
class PlaybackListener(private val tonePlayer: TonePlayer) : MusicPlayer.PlaybackCallback {
    override fun onFinished() {
        // repeatEnabled is read only when a tone ends, so toggling it mid-tone counts at that end.
        if (tonePlayer.repeatEnabled) {
            tonePlayer.startPlayback()
        } else {
            tonePlayer.stopPlayback()
        }
    }
}
