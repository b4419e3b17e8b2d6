/*
 * Posts the app's notifications through one lazily built singleton that holds the
 * NotificationManager and a timestamp taken at creation, which every notification reuses as its
 * time. Two fixed ids keep an ongoing status notification and a one-shot alert apart, so repeated
 * posts under one id replace the earlier one.
 */
package com.ty.apparbiter.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.activity.HomeActivity;

public final class NotifactionUtil {
	public static final int NOTIF_CONNECTED = 156857;
	public static final int NOTIF_CONNECTED_ONCE = 156867;
	public static NotifactionUtil notifactionutil = null;
	private Long currenttimemillis;
	private NotificationManager mNotifMan;

	/**
	 * Synchronized so concurrent first calls build only one instance; App.instance must already
	 * exist.
	 */
	public static synchronized NotifactionUtil getNotifationUitl() {
		if (notifactionutil == null) {
			notifactionutil = new NotifactionUtil();
			notifactionutil.mNotifMan = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
			notifactionutil.currenttimemillis = System.currentTimeMillis();
		}
		return notifactionutil;
	}

	public void showNotification(final int icon, final String tickertext, final String title, final String content, final Class<?> cls) {
		final Notification notification = new Notification(icon, tickertext, currenttimemillis);
		// Ongoing, so the user cannot swipe it away; hideNotification(NOTIF_CONNECTED) removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		final Intent intent = new Intent(App.instance, cls);
		final PendingIntent pt = PendingIntent.getActivity(App.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(App.instance, title, content, pt);

		notification.contentIntent = pt;
		mNotifMan.notify(NOTIF_CONNECTED, notification);
	}

	public void showNotificationonce(final int icon, final String tickertext, final String title, final String content) {
		final Notification notification = new Notification(icon, tickertext, currenttimemillis);
		// Alerts only on the first post, so reposting under the same id updates it without sound
		// or ticker again.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		final Intent intent = new Intent(App.instance, HomeActivity.class);
		final PendingIntent pt = PendingIntent.getActivity(App.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(App.instance, title, content, pt);

		mNotifMan.notify(NOTIF_CONNECTED_ONCE, notification);
	}

	public void hideNotification(final int id) {
		mNotifMan.cancel(id);
	}

	/**
	 * Posts the one-shot notification with showname as ticker text and cancels it straight away,
	 * so no entry is left in the list.
	 */
	public void showonce(final String showname) {

		showNotificationonce(R.drawable.logo, showname, App.instance.getString(R.string.app_name), App.instance.getString(R.string.app_notifaction));
		hideNotification(NOTIF_CONNECTED_ONCE);
	}
}
