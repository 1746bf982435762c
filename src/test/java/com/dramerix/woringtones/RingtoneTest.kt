/*
 * Walks the ringtone "Set" flow through the two rights it needs: the storage permission and write
 * access to system settings. canWrite sets the app-op for write-settings access, and answer
 * presses a button on the latest dialog. The first test grants each right in turn and expects the
 * waiting tone to be set with no second tap; the second checks that rejecting or cancelling sets
 * nothing and that, with both rights, a tap sets the tone straight away.
 */
package com.dramerix.woringtones

import android.Manifest
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Process
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RingtoneTest : AppTest() {
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * Reads the current default ringtone URI; null means none has been set.
     */
    private fun ringtone() =
        RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE)

    // What the system's write-settings screen grants or takes back.
    private fun canWrite(allowed: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun setAsksForEachMissingPermissionThenSetsTheWaitingTone() {
        canWrite(false)
        val controller = launch()
        val activity = controller.get() as MainActivity
        click(activity, 0, R.id.set)
        // Without storage, the tap ends in a permission request under storageRequestCode.
        assertEquals(activity.storageRequestCode, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage)
        // The grant is made on the shadow first, so the check in setRingtone sees it when the
        // result is reported; the write-settings dialog follows.
        activity.onRequestPermissionsResult(activity.storageRequestCode, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(activity.awaitingToneSettings)
        canWrite(true)
        // Pausing and resuming stands for the return from the settings screen;
        // awaitingToneSettings makes the resume go on with the waiting Bell.
        controller.pause().resume()
        idle()
        assertEquals("bell.ogg", ringtone()!!.lastPathSegment)
        // The raw sound was copied into a non-empty file that the URI points to.
        assertTrue(File(ringtone()!!.path!!).length() > 0)
    }

    @Test
    fun rejectAndCancelSetNothingAndBothRightsSetAtOnce() {
        // A flagged rationale makes the tap show an explaining dialog before any request.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(storage, true)
        canWrite(false)
        val activity = launch().get() as MainActivity
        click(activity, 1, R.id.set)
        // Rejecting closes the dialog and requests nothing.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).lastRequestedPermission)
        click(activity, 1, R.id.set)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.storageRequestCode, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(activity).clearNextStartedActivities()

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage)
        // With storage granted, the tap reaches the write-settings dialog; cancelling must start
        // no settings screen and leave awaitingToneSettings false.
        click(activity, 1, R.id.set)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.awaitingToneSettings)
        assertNull(ringtone())

        canWrite(true)
        // With both rights, the tap sets Chime at once with no dialog in between.
        click(activity, 1, R.id.set)
        assertEquals("chime.ogg", ringtone()!!.lastPathSegment)
    }
}
