// Stand-in for Google Play services' GooglePlayServicesUtil: Play services count as available when
// their package is installed on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

    private static final int SERVICE_MISSING = 1;

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /** A missing package is what the user can fix, by installing it. */
    public static boolean isUserRecoverableError(int status) {
        return status == SERVICE_MISSING;
    }

    public static void showErrorDialogFragment(int status, Activity activity, int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("This app needs Google Play services, which your device lacks.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
