/*
 * Sends formatted log lines to a remote HTTP endpoint. pushNormal asks the config to build a JSON
 * string, and reportCommonLog posts it URL-encoded on a shared thread pool. On any non-200 status
 * the raw data goes to LogCacheService, which queues it for writing to a local file and later
 * re-upload. The constructor fixes the config to a YunLogConfig before the cache service starts.
 */
package com.yy.pushsvc.yunlog.aliyun;

import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.yunlog.ILogConfig;
import com.yy.pushsvc.yunlog.IYunLog;
import com.yy.pushsvc.yunlog.weaknetlog.LogCacheService;

import java.io.IOException;
import java.net.URLEncoder;

public class AliYunLogImpl implements IYunLog {
    public ILogConfig mLogConfig = null;

    public static final String TAG = "AliYunLogImpl";

    public LogCacheService mLogCacheService;

    public AliYunLogImpl() {
        mLogConfig = new YunLogConfig();
        // mLogConfig is already non-null here, so setConfig returns at once and the field keeps
        // the YunLogConfig just assigned.
        setConfig(mLogConfig);

        // Creating the cache service starts its own handler thread and immediately launches an
        // upload pass.
        mLogCacheService = new LogCacheService();
    }

    private boolean isConfigValid() {
        if (mLogConfig == null) {
            return false;
        }

        return true;
    }

    public ILogConfig getLogConfig() {
        return mLogConfig;
    }

    @Override
    public void pushNormal(String module, String errMsg) {
        if (isConfigValid()) {
            String data = mLogConfig.formatLog(module, errMsg);
            reportCommonLog("http://log.example/normal/index.php", data);
        } else {
            Log.e(TAG, "mLogConfig is invalid", null);
        }
    }


    @Override
    public void reportCommonLog(final String url, final String data) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The form body is one field named data; URL-encoding stops characters such as
                    // & or = inside the JSON from splitting it into extra fields.
                    String postData = "data=" + URLEncoder.encode(data, "UTF-8");

                    // The third argument is true only when no test-environment IP is set.
                    PushHttpUtil.PushHttpResp resp = PushHttpUtil.postHttp(url, postData, TextUtils.isEmpty(AppPushInfo.getPushTestEnvIp()));
                    Log.i(TAG, "statusCode = " + resp.statusCode);
                    if (resp.statusCode == 200) {
                        Log.d(TAG, "respone = " + resp.toString() + " body=" + resp.result);
                    } else {
                        //网络协议栈失败，缓存到本地
                        if (mLogCacheService != null) {
                            mLogCacheService.sendMessage(data);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes effect only while no config is set; once a config exists, later calls are ignored.
     */
    public void setConfig(ILogConfig mLogConfig) {
        if (isConfigValid()) {
            return;
        }
        this.mLogConfig = mLogConfig;
    }
}
