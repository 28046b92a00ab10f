package com.alravik.app;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

/**
 * Handles each GCM intent on the IntentService worker thread, one at a time. Every path must reach
 * completeWakefulIntent so the receiver's wake lock is released.
 */
public class GcmIntentService extends IntentService {

	
	int NOTIFICATION_ID ;
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		 // Set once per service instance. Every notification posted while this instance lives
		 // reuses it as notification id and PendingIntent request code, so a newer one replaces
		 // the older. The cast keeps only the low 32 bits of the milliseconds.
		 NOTIFICATION_ID = (int) System.currentTimeMillis();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				
			}

			// If it's a regular GCM message, do some work.
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Whether one of the app's screens is in front decides below whether to notify or
				// broadcast. It is read from the importance of the app's own process: newer versions
				// list only the app's own tasks in getRunningTasks, in front or not, or none at all.
				boolean inFront = false;
				List< ActivityManager.RunningAppProcessInfo > processes = am.getRunningAppProcesses();
				if (processes != null)
					for (ActivityManager.RunningAppProcessInfo process : processes)
						if (process.pid == android.os.Process.myPid() && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
							inFront = true;
				
				
				// Messages without a subtitle are consumed silently, with no notification and no
				// broadcast.
				if (extras.getString("subtitle")!= null)
				{
						if (extras.getString("subtitle").equals("Mailbox"))
						{
							
							// Notifies only when none of the app's screens is in front.
							if (!inFront)
								sendNotificationForMailbox("Sample App",extras.getString("title"));
							else
							{
								 // While the app is in front, a broadcast with module=mail
								 // replaces the notification so an open screen can react.
								 Intent newIntent = new Intent();
						           newIntent.setAction("com.alravik.intent.action.PROCESS_RESPONSE");
						           newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						           newIntent.putExtra("module", "mail");
						           sendBroadcast(newIntent);
							}
						}
						else if (extras.getString("subtitle").equals("E3raf"))
						{
							// In front, E3raf messages produce nothing.
							if (!inFront)
								sendNotificationForE3raf("Sample App",extras.getString("title"));
						}
						else
						{
							if (!inFront)
								sendNotificationForMain("Sample App",extras.getString("title"));
						}
				}
				
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Tapping opens Home on the mailbox in a new task and removes the notification. With flags 0, an
	 * existing matching PendingIntent is returned as is; extras are not part of the match, so Home
	 * reads the screen from the action, which is.
	 */
	private void sendNotificationForMailbox(String msgTitle , String msgBody)
	{
		NotificationManager manger =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent("Mailbox", null, this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("token","jordan");
		PendingIntent contentIntent =PendingIntent.getActivity(this, NOTIFICATION_ID, intent,0);
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Requires app_icon to resolve to a bitmap drawable; any other drawable type throws
		// ClassCastException.
		Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.app_icon)).getBitmap();
		
		Notification n= builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(msgTitle)
				.setWhen(System.currentTimeMillis())
				.setLargeIcon(icon)
				.setAutoCancel(true)
				.setContentTitle(msgTitle)
				.setContentText(msgBody).build();
		manger.notify(NOTIFICATION_ID,n);
	}
	/**
	 * Same as sendNotificationForMailbox but opens Home on E3raf.
	 */
	private void sendNotificationForE3raf(String msgTitle , String msgBody)
	{
		NotificationManager manger =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent("E3raf", null, this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("token","jordan");
		PendingIntent contentIntent =PendingIntent.getActivity(this, NOTIFICATION_ID, intent,0);
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.app_icon)).getBitmap();
		
		Notification n= builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(msgTitle)
				.setWhen(System.currentTimeMillis())
				.setLargeIcon(icon)
				.setAutoCancel(true)
				.setContentTitle(msgTitle)
				.setContentText(msgBody).build();
		manger.notify(NOTIFICATION_ID,n);
	}
	/**
	 * Same as sendNotificationForMailbox but opens Home on the home screen.
	 */
	private void sendNotificationForMain(String msgTitle , String msgBody)
	{
		NotificationManager manger =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this,Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("token","jordan");
		PendingIntent contentIntent =PendingIntent.getActivity(this, NOTIFICATION_ID, intent,0);
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.app_icon)).getBitmap();
		
		Notification n= builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(msgTitle)
				.setWhen(System.currentTimeMillis())
				.setLargeIcon(icon)
				.setAutoCancel(true)
				.setContentTitle(msgTitle)
				.setContentText(msgBody).build();
		manger.notify(NOTIFICATION_ID,n);
	}
	
}
