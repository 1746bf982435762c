package callbacks

import com.dramerix.woringtones.TonePlayer

/**
 * Updates the player's time and seek bar, then runs again a second later on the same handler,
 * until resetProgress removes it.
 */
class ProgressTicker(private val tonePlayer: TonePlayer) : Runnable {
    override fun run() {
        tonePlayer.updateProgress()
        // Once progressHandler is null, the tick is not posted again and the loop ends.
        tonePlayer.progressHandler?.postDelayed(this, 1000)
    }
}
