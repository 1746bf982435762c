package listeners

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.dramerix.woringtones.MainActivity

/**
 * Opens the system's write-settings screen for this package. awaitingToneSettings makes
 * MainActivity.onResume check the right again on return.
 */
class OpenSettingsClickListener(private val activity: MainActivity, private val context: Context) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Set before the screen opens, so the flag is already true when onResume runs on return.
        activity.awaitingToneSettings = true
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.packageName))
        )
    }
}
