/*
 * Buffers log records that failed to upload. sendMessage posts each record to a private
 * HandlerThread, whose handler appends it as one line to a file on external storage under a static
 * lock. The same handler drives a repeating timer: startUpload launches LogUploadService, which
 * reads and re-sends the file, and reschedules itself every 30 minutes. The lock is shared with
 * LogUploadService so the file is not renamed while a write is in progress.
 */
package com.yy.pushsvc.yunlog.weaknetlog;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileWriter;

public class LogCacheService {
	public static String TAG = "LogCacheService";

	public static String LOG_CACHE_FILE_ROOT = Environment.getExternalStorageDirectory().getPath() + "/pushsdk/";
	public static String LOG_CACHE_FILE_PATH = LOG_CACHE_FILE_ROOT + "CacheLog/";
	public static String LOG_FILE_NAME = LOG_CACHE_FILE_PATH + "aliyunfaillog.txt";
	public static String LOG_FILE_COPY_NAME = LOG_CACHE_FILE_PATH + "aliyunfaillog_copy.txt";
	//用来保证线程安全
	public static Object mLock = new Object();

	public static int MESSAGE_TYPE_YUNLOG = 1;
	public static int MESSAGE_TYPE_UPLOAD = 2;

	//30分钟上传一次阿里云日志
	public static final long UPLOAD_INTERVAL = 30*60*1000;

	public HandlerThread thread = null;
	public Handler mLogHandler = null;
	public Looper mLooper = null;

	public LogCacheService(){
		init();
	}

	private void init(){
		//创建新线程，防止阻塞
		thread = new HandlerThread("LogCacheService");
		thread.start();
		mLooper = thread.getLooper();
		// The handler runs on the background thread, so file writes and rescheduled uploads never
		// run on the caller's thread.
		mLogHandler = new LogCacheHandler(mLooper);

		// This first call runs on the constructing thread and starts the service at once; later
		// passes come from the handler after each interval.
		startUpload();
	}

	private void writeToFile(String log){
		synchronized (mLock){
			FileWriter out = null;
			try {
				//如果目录不存在则创建
				createLogFile();

	            out = new FileWriter(LOG_FILE_NAME,true);
				//以追加方式打开文件
				out.write(log);
				// CRLF ends each record, so the uploader's readLine yields one JSON record per
				// line.
				out.write("\r\n");
				out.flush();
			}catch (Throwable e) {
				PushLog.inst().log(TAG + "  writeToFile = null");
			}finally {
				try {
					if(out != null){
						out.close();
					}
				} catch (Throwable e) {
					PushLog.inst().log(TAG + "  writeToFile error");
				}
			}
		}
	}

	private void createLogFile(){
		try {
			File file = new File(LOG_FILE_NAME);
			// Only the directories are created here; the FileWriter that follows creates the file.
			// mkdir makes one level, so the root is made before its child.
			if(!file.exists()){
				File filePath = new File(LOG_CACHE_FILE_ROOT);
				if(!filePath.exists()){
					filePath.mkdir();
				}

				File fileRoot = new File(LOG_CACHE_FILE_PATH);
				if(!fileRoot.exists()){
					fileRoot.mkdir();
				}
			}
		}catch (Throwable e){
			PushLog.inst().log(TAG + "  " + e.toString());
		}
	}

	private void sendIntent(){
		try {
			Context context = YYPush.getInstace().getContext();
			Intent serviceIntent = new Intent(context, LogUploadService.class);
			// startService on an IntentService queues the intent, so overlapping passes run one
			// after another on the service's worker thread.
			context.startService(serviceIntent);
		} catch (Throwable e) {
			PushLog.inst().log(TAG + "  sendIntent failed");
		}
	}

	public final class LogCacheHandler extends Handler{
		public LogCacheHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_TYPE_YUNLOG){
				//写入本地文件
				//每一条为一行
				try {
					//将数据写入本地文件
					String log = (String)msg.obj;
					writeToFile(log);
				}catch (Throwable e){
					PushLog.inst().log(TAG + "  handlerMessage error");
				}

			}else if (msg.what == MESSAGE_TYPE_UPLOAD){
				//将数据上传到阿里云
				startUpload();
			}
		}
	}

	/**
	 * Does nothing if the handler is missing; otherwise the write happens later on the handler
	 * thread.
	 */
	public void sendMessage(String data){
		if (mLogHandler != null){
			Message msg = Message.obtain();
			if (msg != null){
				msg.what = MESSAGE_TYPE_YUNLOG;
				msg.obj = data;
				mLogHandler.sendMessage(msg);
			}
		}
	}

	public void startUpload(){
		// Removing pending upload messages first keeps a single timer, so calling this again
		// restarts the 30-minute countdown instead of adding a second chain.
		mLogHandler.removeMessages(MESSAGE_TYPE_UPLOAD);

		sendIntent();
		//30分钟之后在继续传一次
		mLogHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_UPLOAD, UPLOAD_INTERVAL);
	}
}
