/*
 * Shows a notification once all of its images have finished loading, or after a delay. Each image
 * completion, success or failure, bumps a counter, and reaching maxImgCount shows the stored
 * notification at once. showNotificationDelay either shows immediately or queues a main-thread
 * runnable. Immediate shows and delayed runs coordinate through a map keyed by notification id, so
 * each queued notification is posted at most once.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.NotificationUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHandler
{
	private static final String TAG = "NotificationHandler";

	/**
	 * Counts finished image loads, whether they succeeded or failed; it is atomic because callers
	 * may report from several threads.
	 */
	private AtomicInteger complateCount = new AtomicInteger();
	private int notificationId = 0;
	public int maxImgCount = 0;
	private Notification notification;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending delayed notifications, keyed by id. An entry exists only while its runnable has not
	 * yet run or been pre-empted by an immediate show.
	 */
	private ConcurrentHashMap<Integer, Notification> delayNotificationMap = new ConcurrentHashMap<>();
	private Context context;

	public NotificationHandler(Context context,int maxImgCount,int notificationId,Notification notification)
	{
		this.notificationId = notificationId;
		this.maxImgCount = maxImgCount;
		this.notification = notification;
		this.context = context;
	}

	public void addComplate(boolean isSuccess,String url,String extra)
	{
		int count = complateCount.incrementAndGet();
		PushLog.inst().log(TAG+"//"+ "addComplate(),count=" + count + ",maxImgCount=" + maxImgCount + ",url=" + url + ",issuccess=" + isSuccess);
		// Only exact equality triggers the show, so it fires once; for example, with maxImgCount 3
		// the third completion shows it and a fourth does nothing. With maxImgCount 0 the count
		// starts at 1 and never matches.
		if (count == maxImgCount)
		{
			showNotificationDelay(notificationId, notification, 0, true,extra);

		}
	}

	/**
	 *
	 * @param notificationId
	 *            显示的notificationId
	 * @param notification
	 *            要显示的通知
	 * @param delayMillis
	 *            强制显示通知时延
	 * @param showCurrent
	 *            如果通知已经在延时队列中,showCurrent为ture的时候,这条通知将发送
	 *            为true的时候就不会理会delayMillis了
	 * @param extra
	 */
	public void showNotificationDelay(final int notificationId,final Notification notification,long delayMillis,boolean showCurrent,final String extra)
	{
		PushLog.inst().log(TAG+"//"+"showNotificationDelay//notificationId=" + notificationId + ",delayMillis=" + delayMillis + ",showCurrent = " + showCurrent);
		// An immediate show clears the pending entry first, so a runnable already queued for this
		// id then removes null and shows nothing.
		if (showCurrent)
		{
			NotificationUtil.cancleNotification(context, notificationId);
			delayNotificationMap.remove(notificationId);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
		}
		else
		{

			PushLog.inst().log(TAG+"//"+"containsKey="+delayNotificationMap.containsKey(notificationId));

			// While an id is pending, later calls for it are ignored, including their notification
			// and delay.
			if (!delayNotificationMap.containsKey(notificationId))
			{
				delayNotificationMap.put(notificationId, notification);
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run()
					{

						try
						{
							// remove rather than get, so only one of this runnable and an
							// immediate show can post the queued notification.
							Notification notification = delayNotificationMap.remove(notificationId);
							if (notification != null)
							{
								PushLog.inst().log(TAG+"//"+"showNotificationDelay//run()=" + "show"+",notificationId = "+notificationId);

								NotificationUtil.cancleNotification(context, notificationId);
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.notify(notificationId, notification);
							}
						}
						catch (Throwable e)
						{
							PushLog.inst().log(TAG+"," + "showNotificationDelay,erro=" + e);
						}
					}
				}, delayMillis);
			}
		}
	}
}
