/*
 * Handles a scheduled job by moving its work to the push thread pool, where it initialises the
 * reporter with the application context and reports a success event for the job. onStartJob
 * returns false, which tells the scheduler the job is already finished even though the report may
 * still be running. onStopJob returning false asks for no reschedule.
 */
package com.yy.pushsvc.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveJobService extends JobService {

  public static final String TAG = "KeepLiveJobService";

  @Override
  public boolean onStartJob(JobParameters params) {
    PushThreadPool.getPool().execute(new Runnable() {
      @Override
      public void run() {
        try {
          PushLog.inst().log(TAG + ".onStartJob upload to Hiido");
          PushReporter.getInstance().init(getApplicationContext());
          PushReporter.getInstance().newReportSucEvtToHiido("ExecuteJobScheduler");
        } catch (Exception e) {
          PushLog.inst().log(TAG + ".onStartJob exception:" + e);
        }
      }
    });

    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
