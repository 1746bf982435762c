package listeners

import android.content.DialogInterface

/**
 * Closes the write-settings dialog without opening the settings screen.
 */
class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // awaitingToneSettings is left unset, so returning to MainActivity checks nothing.
        dialog.dismiss()
    }
}
