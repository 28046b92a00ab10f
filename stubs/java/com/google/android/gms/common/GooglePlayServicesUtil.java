// Stand-in for the real Google Play services library (com.google.android.gms.common), which no
// package registry reachable here serves. It holds only what the app's code uses.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Play services are always taken as available here, since the GCM stand-in needs nothing from
 * the device.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * No error is reported by this stand-in, so none is recoverable by the user.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("خدمات Google Play غير متاحة (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
