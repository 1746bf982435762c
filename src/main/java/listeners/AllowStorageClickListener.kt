package listeners

import android.Manifest
import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import com.dramerix.woringtones.MainActivity

/**
 * Asks the system for the storage permission; the answer comes back to
 * MainActivity.onRequestPermissionsResult under storageRequestCode.
 */
class AllowStorageClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only WRITE_EXTERNAL_STORAGE is requested here. The right to write settings is granted
        // separately, on the system settings screen.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            activity.storageRequestCode
        )
    }
}
