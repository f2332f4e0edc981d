/*
 * Re-sends cached log records. Each start moves the cache file to a copy name under the shared
 * lock, then reads the copy line by line. Every line that parses as JSON with a time under a day
 * old is re-reported through the shared log implementation, and the copy is then deleted. Records
 * that fail again are routed by that implementation into the cache file rather than the copy.
 * IntentService handles each start on its worker thread, one at a time.
 */
package com.yy.pushsvc.yunlog.weaknetlog;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.yunlog.IYunLog;
import com.yy.pushsvc.yunlog.KLogW;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class LogUploadService extends IntentService {
    public static String TAG = "FileUploadService";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    public static long ONE_DAY_MILLS = 1000 * 60 * 60 * 24;

    public IYunLog mLogImpl = null;
    public SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public LogUploadService() {
        super("FileUploadService");
        // If this is null, records are still read but nothing is sent.
        mLogImpl = KLogW.getYunLogImpl();
    }

    private void uploadLogs(){
        FileReader fr = null;
        BufferedReader bfread = null;
        try {
            //上锁对文件进行读写
            synchronized (LogCacheService.mLock){
                //为了防止还在写文件，先给文件改名，有报错的话还是重传一遍
                copyFile();
            }

            File logPath = new File(LogCacheService.LOG_FILE_COPY_NAME);
            if (logPath.exists()) {
                fr = new FileReader(LogCacheService.LOG_FILE_COPY_NAME);
                bfread = new BufferedReader(fr);
                String strLine = null;
                do {
                    strLine = bfread.readLine();
                    if(!TextUtils.isEmpty(strLine)){
                        upload(strLine);
                    }
                }while (!TextUtils.isEmpty(strLine));
                // Deletion runs only if reading finished without an exception; otherwise the copy
                // stays, and the next pass reads it again because copyFile keeps an existing copy.
                deleteCopyFile();
            }
        }catch (Throwable e){
            PushLog.inst().log(TAG + "  upload file error");
        }finally {
            try {
                //没有文件的时候没创建路径，fr为空
                if (fr != null) {
                    fr.close();
                }

                if (bfread != null){
                    bfread.close();
                }
            }catch (Throwable e){
                PushLog.inst().log(TAG + "  close bfread error");
            }
        }
    }

    private void upload(String log) {
        try {
            String parse = log;
            // Only lines ending in } are parsed; any other line is skipped.
            if (!TextUtils.isEmpty(parse) && parse.endsWith("}")){
                JSONObject jsonObject = new JSONObject(parse);
                String time = jsonObject.optString("time");
                // A missing or unparsable time yields 0, so cur - 0 exceeds a day and the record
                // is skipped.
                long date = getTimeMillis(time);
                long cur = System.currentTimeMillis();
                //只上传24小时内的数据
                if (cur - date < ONE_DAY_MILLS) {
                    reportCommonLog(parse);
                }
            }
        }catch (Throwable e){
            PushLog.inst().log(TAG + " upload failed");
        }
    }

    private void reportCommonLog(String data){
        if (mLogImpl != null) {
            mLogImpl.reportCommonLog("http://log.example/normal/index.php", data);
        }
    }

    private long getTimeMillis(String time){
        try {
            return mSdf.parse(time).getTime();
        }catch (Throwable e){
            PushLog.inst().log(TAG + " getTimeMills error");
        }

        return 0;
    }

    private boolean copyFile(){
        File logPath = new File(LogCacheService.LOG_FILE_NAME);
        File logPathCopy = new File(LogCacheService.LOG_FILE_COPY_NAME);
        // An existing copy is left over from a pass that did not finish; it is uploaded first, and
        // the current cache file waits for a later pass.
        if (logPathCopy.exists()){
            //已经存在一个能传的文件
            return true;
        }else if (!logPathCopy.exists()){
            if (logPath.exists()){
                logPath.renameTo(logPathCopy);
                // After a successful rename the original path no longer exists, so this delete
                // acts only when the rename left the original in place.
                logPath.delete();
                return true;
            }
        }

        return false;
    }

    private void deleteCopyFile(){
        try {
            File logPathCopy = new File(LogCacheService.LOG_FILE_COPY_NAME);
            if (logPathCopy.exists()){
                logPathCopy.delete();
            }
        }catch (Throwable e){
            PushLog.inst().log(TAG + " delete File error");
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        //在此处读日志并上传
        uploadLogs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogImpl = null;
    }
}
