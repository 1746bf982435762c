package player

import android.view.View

/**
 * Gives a pressed control its full alpha back.
 */
class ViewResetRunnable(private val view: View) : Runnable {
    override fun run() {
        // 1f is fully opaque, whatever alpha the press left.
        view.alpha = 1f
    }
}
