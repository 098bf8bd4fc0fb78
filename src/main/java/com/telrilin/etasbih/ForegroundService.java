/*
 * Shows the tasbeeh phrase and its count as a foreground notification. Each start command reads
 * both values from the intent extras and posts them under one fixed id, so a repeated start
 * replaces the notification instead of adding another.
 */
package com.telrilin.etasbih;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps the minimized tasbeeh in the foreground: one notification with the phrase and its count,
 * updated on every start; tapping it brings eTasbih back.
 */
public class ForegroundService extends Service {
	/**
	 * Passing this same id to every startForeground call is what updates the notification in
	 * place.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String input = intent.getStringExtra("inputMain");
		String count = intent.getStringExtra("inputExtra");

		// Notification channels exist from Android O on, and creating an existing channel id again
		// only updates it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(eTasbih.CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}

		Intent notificationIntent = new Intent(this, eTasbih.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, eTasbih.CHANNEL_ID)
				.setContentTitle(input)
				.setContentText(count)
				.setSmallIcon(R.drawable.ic_radio_button_checked_white_24dp)
				.setContentIntent(pendingIntent)
				.setOnlyAlertOnce(true)
				.build());

		// If the process is killed, the system does not restart the service without a new start
		// command.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
