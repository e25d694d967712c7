/*
 * Builds and posts a game notification that uses a custom layout. The four lookup helpers map an
 * index of 0, 1 or 2 to a localized title or body, and any other index falls back to the first
 * string. showCustomNotification fills a RemoteViews with a random one of five icons and the given
 * text. It then takes the channel path on Android O and above, or the legacy builder path below O,
 * and finally logs a "show" analytics event. Both posting paths attach a tap intent into
 * UnityPlayerActivity and a delete intent from NotificationBroadcastReceiver. Both also post under
 * the same fixed id 211, so each new notification replaces the one already shown.
 */
package com.dravorio.tsum.toy.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toymod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationHelper {

	/**
	 * Indexes 0–2 pick one of three daily-challenge titles; anything else, including negatives,
	 * yields the first title.
	 */
	public static String getDailyChallengeTitle(Context cxt, int index) {
		switch (index) {
			case 0:
				return cxt.getString(R.string.nt_dc_title1);
			case 1:
				return cxt.getString(R.string.nt_dc_title2);
			case 2:
				return cxt.getString(R.string.nt_dc_title3);
			default:
				return cxt.getString(R.string.nt_dc_title1);
		}
	}

	/**
	 * Same index rule as the title lookup, so passing the same index to both gives a matching
	 * title and body.
	 */
	public static String getDailyChallengeContent(Context cxt, int index) {
		switch (index) {
			case 0:
				return cxt.getString(R.string.nt_dc_content1);
			case 1:
				return cxt.getString(R.string.nt_dc_content2);
			case 2:
				return cxt.getString(R.string.nt_dc_content3);
			default:
				return cxt.getString(R.string.nt_dc_content1);
		}
	}

	/**
	 * Indexes 0–2 pick one of three wake-up titles; any other value yields the first.
	 */
	public static String getWakeupTitle(Context cxt, int index) {
		switch (index) {
			case 0:
				return cxt.getString(R.string.notify_wakeup_title1);
			case 1:
				return cxt.getString(R.string.notify_wakeup_title2);
			case 2:
				return cxt.getString(R.string.notify_wakeup_title3);
			default:
				return cxt.getString(R.string.notify_wakeup_title1);
		}
	}

	/**
	 * Uses the same index rule as getWakeupTitle, so one index gives a matching title and body.
	 */
	public static String getWakeupContent(Context cxt, int index) {
		switch (index) {
			case 0:
				return cxt.getString(R.string.notify_wakeup_content1);
			case 1:
				return cxt.getString(R.string.notify_wakeup_content2);
			case 2:
				return cxt.getString(R.string.notify_wakeup_content3);
			default:
				return cxt.getString(R.string.notify_wakeup_content1);
		}
	}

	/**
	 * notifyId is not the id the notification is posted under. It becomes the channel id, name and
	 * description on O and above, is passed to the tap and delete intents, and prefixes the
	 * analytics label.
	 */
	public static void showCustomNotification(Context cxt, int notifyId, String title, String content, boolean isInstalled) {
		List<Integer> icon = new ArrayList<Integer>();
		icon.add(R.drawable.ntf_t1);
		icon.add(R.drawable.ntf_t2);
		icon.add(R.drawable.ntf_t3);
		icon.add(R.drawable.ntf_t4);
		icon.add(R.drawable.ntf_t5);

		// customRV2 starts as the same object as customRV1, so below N the notify_custom_low
		// layout is the one that gets filled and shown; from N on, the notify_custom layout is
		// filled instead.
		RemoteViews customRV1 = new RemoteViews(cxt.getPackageName(), R.layout.notify_custom_low);
		RemoteViews customRV2 = customRV1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			customRV2 = new RemoteViews(cxt.getPackageName(), R.layout.notify_custom);
		}

		// index is in 0..4 and picks the icon, while index + 5 (5..9) is what the intents and
		// analytics receive. For example, nextInt returning 2 shows ntf_t3 and reports 7.
		int index = new Random().nextInt(5);
		customRV2.setImageViewResource(R.id.img, icon.get(index));
		customRV2.setTextViewText(R.id.title, title);
		customRV2.setTextViewText(R.id.summary, content);

		// Each distinct notifyId becomes its own channel, because its string form serves as
		// channel id, name and description.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			showChannelNotification(cxt, String.valueOf(notifyId), String.valueOf(notifyId),
					String.valueOf(notifyId), customRV2, notifyId, index + 5, isInstalled);
		else
			showLegacyNotification(cxt, customRV2, notifyId, index + 5, isInstalled);
		// Example label: notifyId 3, installed, random index 1 gives "3_custom_inst_6"; when not
		// installed it would be "3_custom_6".
		if (isInstalled)
			AnalyticsHelper.sendRealTimeEvents("ws_ntf", notifyId + "_custom_inst_" + (index + 5), "show");
		else
			AnalyticsHelper.sendRealTimeEvents("ws_ntf", notifyId + "_custom_" + (index + 5), "show");
	}

	/**
	 * Pre-O path with no channel; the builder is created without a channel id.
	 */
	private static void showLegacyNotification(Context context, RemoteViews views,
											   int notifyId, int ntIndex, boolean isInstalled) {
		//构建一个Notification构造器
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_sbar_daily_challenge);
		builder.setAutoCancel(true);
		// On N and above the RemoteViews is set as the custom content view, and on older releases
		// it becomes the whole content through setContent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.setCustomContentView(views);
		}
		else {
			builder.setContent(views);
		}

		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, notifyId, -1, ntIndex, isInstalled);
		// Request code 0 with FLAG_UPDATE_CURRENT means that when a new intent differs from a
		// pending one only in extras, it reuses that PendingIntent and overwrites its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		builder.setDeleteIntent(NotificationBroadcastReceiver.createPendingIntent(context, notifyId));

		Notification notification = builder.build();
		// Priority is set on the built Notification's field; without a channel, this is what ranks
		// the notification before O.
		notification.priority = Notification.PRIORITY_MAX;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// id是应用程序定义的通知的唯一整数ID，以便稍后更新或删除通知。
		mNotificationManager.notify(211, notification);
	}

	/**
	 * Registers the channel on every call before posting; the builder below must get the same
	 * channelId, or the notification is not tied to that channel.
	 */
	private static void showChannelNotification(Context context, String channelId, String channelName,
												String description, RemoteViews remoteViews,
												int notifyId, int ntIndex, boolean isInstalled) {
		// Below O NotificationChannel does not exist, so the method returns without posting
		// anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
		NotificationChannel channel = new NotificationChannel(channelId, channelName,
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription(description);
		mNotificationManager.createNotificationChannel(channel);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
		builder.setSmallIcon(R.drawable.ic_sbar_daily_challenge);
		//点击清除
		builder.setAutoCancel(true);
		// Only a custom content view is set here; there is no branch for setContent as in the
		// legacy path.
		builder.setCustomContentView(remoteViews);

		//设置点击通知信息后设置activity
		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, notifyId, -1, ntIndex, isInstalled);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT );
		builder.setContentIntent(contentIntent);
		builder.setDeleteIntent(NotificationBroadcastReceiver.createPendingIntent(context, notifyId));

		// Lights and priority are set on the built Notification, after setDeleteIntent.
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notification.priority = Notification.PRIORITY_MAX;

		// id是应用程序定义的通知的唯一整数ID，以便稍后更新或删除通知。
		mNotificationManager.notify(211, notification);
	}
}
