/*
 * Static helpers for the READ_CONTACTS runtime permission: a check, a rationale query and a
 * request flow. The request either shows a non-cancelable explanation dialog first or asks
 * straight away. Either way Android reports the user's answer to the activity's
 * onRequestPermissionsResult with request code 100, which the calling activity has to handle
 * itself.
 */
package com.elsadex.libs.spa.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsadex.libs.spa.R;

public class ContactPermissionHelper {

    public static void requestContactPermission(final Activity activity, Resources res) {

        // Request code echoed back in onRequestPermissionsResult; both request paths below use
        // this same value.
        final int permissionReadContacts = 100;

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
            // provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // The dialog text comes from the res argument rather than from the activity's own
            // resources.
            dialog.setMessage(res.getString(R.string.contacts_permissions_denied_body));

            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close_txt),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialog.dismiss();
                            // The permission prompt is raised only after the user closes the
                            // explanation, so on this path the rationale is always seen first.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, permissionReadContacts);
                        }
                    });
            // Not cancelable, so back presses or outside taps cannot skip the close button and the
            // permission request attached to it.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // contact permission has not been granted, yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, permissionReadContacts);
        }
    }

    /**
     * True only when the permission is currently granted; no prompt is shown.
     */
    public static boolean hasContactPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
    }
}
