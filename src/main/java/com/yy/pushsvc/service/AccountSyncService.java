/*
 * Hosts one sync adapter shared by every instance of the service; onCreate creates it under a
 * static lock and onBind hands its binder to the system. When the system runs a sync, the adapter
 * transfers no data. It only writes the account type and authority to the platform log and the
 * push log, and reports the authority as an event.
 */
package com.yy.pushsvc.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;

public class AccountSyncService extends Service {

  public static final String TAG = "AccountSyncService";

  /**
   * Static so that a recreated service reuses the first adapter; onBind reads it after onCreate,
   * which the platform always calls first.
   */
  public static SyncAdapter sSyncAdapter = null;
  public static final Object sSyncAdapterLock = new Object();

  @Override
  public IBinder onBind(Intent intent) {
    return sSyncAdapter.getSyncAdapterBinder();
  }

  @Override
  public void onCreate() {
    // The null check under the lock means only the first creation builds an adapter and later ones
    // keep it.
    synchronized (sSyncAdapterLock) {
      if (sSyncAdapter == null) {
        sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
      }
    }

  }

  public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean val){
      super(context, val);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
        SyncResult syncResult) {
      Log.i(TAG, "onPerformSync: account type:" + account.type + " authority:" + authority);
      PushLog.inst().log(TAG + ".onPerformSync account type:" + account.type + " authority:" + authority);

      PushReporter.getInstance().reportEvent(TAG, authority);
    }
  }
}
