/*
 * Raises the service to the foreground when it is started, picking the notification by platform
 * level. Below level 18 it uses an empty Notification. From 18 to 23 it builds a notification with
 * the app's icon, stores that icon in the static iconId and starts InnerService. InnerService
 * reads iconId, enters the foreground under the same SERVICE_ID, calls stopForeground(true), which
 * removes its notification, and stops itself. At level 24 and above neither branch runs.
 */
package com.yy.pushsvc.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;

import com.yy.pushsvc.util.PushLog;

public class ForegroundLiveService extends Service {

  public static final String TAG = "ForegroundLiveService";
  public static final int SERVICE_ID = 1;
  /**
   * Volatile because one service writes it and the other reads it; zero means no icon is known
   * yet, and InnerService then does nothing.
   */
  public static volatile int iconId = 0;

  public ForegroundLiveService() {
  }

  public static class InnerService extends Service {

    public static final String TAG = "InnerService";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      PushLog.inst().log("InnerService.onStartCommand");
      try {
        // A zero icon skips the whole foreground sequence, since a notification here needs a small
        // icon.
        if (iconId != 0) {
          Notification.Builder builder = new Notification.Builder(this);
          builder.setSmallIcon(iconId);
          startForeground(SERVICE_ID, builder.build());
          stopForeground(true);
          stopSelf();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }



  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }


  @Override
  public void onCreate() {
    super.onCreate();
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (Build.VERSION.SDK_INT < 18) {
      try {
        startForeground(SERVICE_ID, new Notification());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if(Build.VERSION.SDK_INT < 24){
      try {
        ApplicationInfo ai = getPackageManager().getPackageInfo(
            getPackageName(), 0).applicationInfo;
        // With no app icon, iconId stays zero and InnerService is not started, so only the default
        // start handling runs.
        if (ai.icon != 0) {
          iconId = ai.icon;
          Notification.Builder builder = new Notification.Builder(this);
          builder.setSmallIcon(iconId);
          // 24以下弹出通知栏
          startForeground(SERVICE_ID, builder.build());
          // 启动InnerService关闭通知栏
          startService(new Intent(this, InnerService.class));
          PushLog.inst().log("ForegroundLiveService.onStartCommand start InnerService");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }
}
