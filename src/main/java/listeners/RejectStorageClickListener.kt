package listeners

import android.content.DialogInterface

/**
 * Closes the storage rationale dialog without asking for the permission.
 */
class RejectStorageClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // No permission is requested, and the next Set tap brings this dialog back.
        dialog.dismiss()
    }
}
