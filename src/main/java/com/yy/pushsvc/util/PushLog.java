package com.yy.pushsvc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.simplify.AppPushInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Title: 日志打印<p>
 */
public class PushLog {

  public static String logDir;
  public static File mLogFile;
  public static String mTag = "";
  public static int logCount = 0;
  public static int MAX_LOG_COUNT = 15000;
  /**
   * Until watchDog starts the consumer, log() only queues lines. Each init call starts another
   * consumer on the same deque.
   */
  public void init(final Context context) {
    sdkVersion = AppPushInfo.getYYPushVersion(context);
    createFile();
    //逻辑非常简单，子线程中只负责取出log字符串，将其写入文件。主线程根据需要put log。
    watchDog();
  }

  public static PushLog inst() {
    return Holder.log;
  }

  public String getLogPath() {
    return logDir;
  }

  private PushLog() {}

  private boolean createFile() {
    if (StringUtil.isNullOrEmpty(logDir)) {
      logDir = PushFileHelper.instance().getPushLogDir();
    }
    if (null != mLogFile) {
      return true;
    }
    try {
      String content = "---- PushLogStart " + mTag + " " + sdkVersion + " ----";
      // The header goes through the deque like any other line, so the writer thread writes it.
      log(content);
      String path = logDir + File.separator + "pushsvc_log.txt";

      Log.i("PushLog", "log file path=" + path);
      File file = new File(path);
      File dir = file.getParentFile();
      if (!dir.exists()) {
        dir.mkdirs();
      }
      long fileLen = file.length();
      //如果超过1.5M
      if (fileLen > 1572864) {
        checkLogCount(true);
      }

      file.createNewFile();
      if (file.exists()) {
        mLogFile = file;
      }
      return true;
    } catch (Throwable t) {
      Log.e("PushLog", "init exception:" + Log.getStackTraceString(t));
    }
    return false;
  }


  // writes a string to log file
  public static final BlockingDeque<String> deque = new LinkedBlockingDeque<String>();

  @SuppressLint("SimpleDateFormat")
  public void log(final String s) {
    String log = s;
    try {
      log = "[" + android.os.Process.myPid()+":"+android.os.Process.myTid()+"]" +s;
      // The deque is unbounded, so add never blocks the caller.
      deque.add(log);
      YYPush.ILogHandler handler = YYPush.getInstace().getLogHandler();
      if (handler != null) handler.log(s);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The uppercased string contains no "SNAPSHOT", so lines are never echoed to logcat. They go
      // only to the file.
      if ("3.4.80-noreport".toUpperCase().contains("SNAPSHOT")) {
        Log.i("PushLog", log);
      }
    }
  }

  public void log(String tag, String msg) {
    log(tag + " " + msg);
  }

  public static class Holder {
    public static PushLog log = new PushLog();
  }

  public String sdkVersion;

  private boolean externalStorageExist() {
    boolean result = false;
    try {
      String state = Environment.getExternalStorageState();
      result = state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    } catch (Exception e) {
      Log.e("PushLog", " " + Log.getStackTraceString(e));
    }
    return result;
  }


  /**
   * sets the tag written before each log line
   * @param tag
   */
  public void setTag(String tag) {
    if (tag != null) {
      mTag = "[" + tag + "]";
    }
  }

  public void setupLogDir(String dir){
    logDir = dir;
  }

  /**
   * Synchronized with checkLogCount, so rotation cannot interleave with a write. Each line reopens
   * the file in append mode.
   */
  synchronized private void logInner(String str) {
    if (str == null || TextUtils.isEmpty(str)) {
      return;
    }
    if (mLogFile == null) { //创建文件并写入标题
      Log.e("PushLog", "logInner create new logFile");
      if (!createFile()) {
        return;
      }
    }
    //追加写入
    FileOutputStream raf = null;
    FileChannel ch;
    try {
      raf = new FileOutputStream(mLogFile, true);
      ch = raf.getChannel();
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      String time = formatter.format(new Date(PushTimeCalculator.getCurrentTimeMillis()));
      // Example line: "yyyy-MM-dd HH:mm:ss.SSS [tag] [pid:tid]message".
      str = time + " " + mTag + " " + str  +"\n";
      ByteBuffer buffer = ByteBuffer.wrap(str.getBytes());
      // put overwrites the wrapped bytes with identical ones and moves the position to the end.
      // flip then sets limit to that end and rewinds, so the full line is written. Dropping put
      // alone would write nothing.
      buffer.put(str.getBytes());
      ((Buffer) buffer).flip();
      while (buffer.hasRemaining()) {
        ch.write(buffer);
      }
      ch.close();
      raf.flush();
      // Checked before the increment. Once 15000 lines have been written since the last rotation,
      // the file rotates and counting restarts at 1.
      checkLogCount(false);
      logCount++;
    } catch (Throwable th) {
      Log.e("PushLog", "logInner exception:" + Log.getStackTraceString(th));
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (Throwable th) {
          Log.e("PushLog", "close raf exception:" + Log.getStackTraceString(th));
        }
      }
    }
  }


  private void watchDog() {
    Log.d("PushLog", "logflush:curThread=" + Thread.currentThread().getId() + ",mainThread=" + Looper
        .getMainLooper().getThread().getId());
    Runnable task = new Runnable() {
      public void run() {
        while (true) {
          try {
            // take blocks forever, so this task occupies one pool thread for the life of the
            // process.
            logInner(deque.take());
          } catch (Throwable th) {
            Log.w("PushLog", "flush exception:" + Log.getStackTraceString(th));
          }
        }
      }
    };
    PushThreadPool.getPool().execute(task);
  }



  /**
   * Keeps at most two files: the current file is renamed to the backup name, replacing any older
   * backup. logCount resets even if rotation fails.
   */
  private synchronized void checkLogCount(boolean isFileTooLarge) {
    if (logCount >= MAX_LOG_COUNT || isFileTooLarge) {
      try {
        File curFile = new File(logDir + File.separator + AppInfo.instance().getLogName());
        File bakFile = new File(logDir + File.separator + AppInfo.instance().getLogNameBak());

        if (bakFile.exists()) {
          bakFile.delete();
        }

        curFile.renameTo(bakFile);
        curFile.createNewFile();
        mLogFile = curFile;
      } catch (Exception e) {
        Log.e("PushLog", "checkLogCount exception:" + e);
      } finally {
        logCount = 0;
      }
    }
  }
}
