package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.NotificationCompat;

import com.valrilin.beans.EtamenItem;
import com.valrilin.services.SavePrefs;

/**
 * Sets etamen_status to true and posts a notification quoting the saved feeling. Tapping it opens
 * Home.
 */
public class EtammenBroadCast extends BroadcastReceiver {

	/**
	 * Incremented after each post, so every notification gets a new id and none replaces an
	 * earlier one. It starts again at 1 in a new process and also serves as the PendingIntent
	 * request code.
	 */
	public static int NOTIFICATION_ID = 1; // Count notification id to search it in status bar
	/**
	 * Set in onReceive so the static helpers can reach resources. They depend on onReceive having
	 * run first.
	 */
	private static Context context;

	@SuppressLint("WorldReadableFiles")
	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			EtammenBroadCast.context = context;

			SharedPreferences sp = context.getSharedPreferences("etamen_status", Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			// EttamenActivity reads this same file and key to decide whether its feeling buttons
			// respond.
			ed.putBoolean("etamen_status", true);
			ed.commit();

			// Every notification appears inside a NotificationManager object.
			// You obtain a reference to the NotificationManager by calling
			// getSystemService.

			NotificationManager manger = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// To make a Notification appear on the status bar, you create a
			// PendingIntent object for your Notification.
			// A PendingIntent that starts a new activity. just pass cortext then create new
			// intent to this type of notification
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					NOTIFICATION_ID, new Intent(context, Home.class), 0);

			// A Notification object to define details of the notification.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			// Assumes app_icon is a BitmapDrawable. Any other type throws, and the catch below
			// drops the notification.
			Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon)).getBitmap();

			Notification notification = builder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.app_icon)
					.setTicker(context.getResources().getString(R.string.app_name))
					.setWhen(System.currentTimeMillis()).setLargeIcon(icon)
					.setAutoCancel(true).setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentText(getFinallString()).build();

			manger.notify(NOTIFICATION_ID++, notification);

		} catch (Exception e) {

		}
	}

	public static CharSequence getFinallString() {
		SavePrefs<EtamenItem> savePrefs = new SavePrefs<EtamenItem>(context, EtamenItem.class);
		EtamenItem item = savePrefs.load();

		String header = context.getResources().getString(R.string.you_still);
		String space = "";
		String content = getFeeling(item.getFeelingId());
		String footer = context.getResources().getString(R.string.go_see);

		// space is empty, so the quoted feeling sits directly between header and footer.
		return header + space + "\"" + content + "\"" + space + footer;
	}

	/**
	 * Maps ids 1 to 8 onto feelings_array indices 0 to 7. Any other id yields "". The array needs
	 * at least 8 entries.
	 */
	public static String getFeeling(int feelingId) {
		String feeling = "";
		String[] feelings = context.getResources().getStringArray(R.array.feelings_array);
		switch (feelingId) {
		case 1:
			feeling = feelings[0];
			break;
		case 2:
			feeling = feelings[1];
			break;
		case 3:
			feeling = feelings[2];
			break;
		case 4:
			feeling = feelings[3];
			break;
		case 5:
			feeling = feelings[4];
			break;
		case 6:
			feeling = feelings[5];
			break;
		case 7:
			feeling = feelings[6];
			break;
		case 8:
			feeling = feelings[7];
			break;
		}
		return feeling;
	}

}
