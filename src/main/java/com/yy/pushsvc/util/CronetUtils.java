package com.yy.pushsvc.util;

import android.content.Context;
import android.util.Log;

import com.yy.mobile.http.HostInterceptor;
import com.yy.pushsvc.simplify.AppPushInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.chromium.custom.net.ExperimentalCronetEngine;
import org.chromium.custom.net.urlconnection.CronetHttpURLConnection;
import org.json.JSONObject;

/**
 * Title: 单例初始化配置和请求方法<p>
 * Description: 也支持通过新的Http接口获取离线消息，如果Qcronet为空则使用老方式请求<p>
 */
public class CronetUtils {
    public static final String TAG = "CronetUtils:";
    public final static String HOSTNAME_PRODUCT = "push-link.";
    public final static String HOSTNAME_TEST = "push-link-test.";
    public static CronetUtils sInstance;
    public ExperimentalCronetEngine mCronetEngine;
    public Context mContext;
    public InputStream ins;
    public final static int REQUEST_USE_QUIC = 0;
    public final static int REQUEST_USE_HTTP = 1;
    public int requestType = REQUEST_USE_QUIC;
    public volatile boolean isTest = false;
    public String hostName;

    public CronetUtils(boolean is_Test) {
        isTest = is_Test;
    }

    /**
     * Only the first call's is_Test takes effect. Later calls return the same instance whatever
     * flag they pass.
     */
    public static synchronized CronetUtils getsInstance(boolean is_Test) {
        if (sInstance == null) {
            sInstance = new CronetUtils(is_Test);
        }
        return sInstance;
    }


    public void getOutlineMsgFromNet(boolean isHttps, String params, Callback callback) {
        // A null callback becomes a no-op, so useHttp and useQuic can call it without null checks.
        Callback _callback = callback == null? new Callback() {

            @Override
            public void onSuccess(int code, String info) {
            }

            @Override
            public void onFailed(int code, String info) {
            }
        } : callback;

        try {
            final String[] array = {"http", "https"};
            String urlString = new StringBuffer(isHttps ? array[1] : array[0]).
                    append("://").append(hostName).append("/push/pullMsg?").append(params).toString();
            PushLog.inst().log(TAG + "getOutlineMsgFromNet url:" + urlString);

            // QUIC is used unless building the Cronet engine failed during init.
            if (requestType == REQUEST_USE_QUIC) {
                useQuic(urlString, _callback);
            } else {
                useHttp(urlString, _callback);
            }
        } catch (Throwable th) {
            PushLog.inst().log(TAG + "getOutlineMsgFromNet exception!" + Log.getStackTraceString(th));
        }
    }

    /**
     * reset QCronet
     */
    public synchronized void init(Context context) {
        mContext = context;
        // Every init goes back to QUIC. If an earlier build failed, mCronetEngine is null and the
        // build is retried below.
        requestType = REQUEST_USE_QUIC; //先用qcronet 请求
        // make host names
        hostName = getUrl(mContext);
        // The engine is built only once. The QUIC hint and host_whitelist keep the host from that
        // first build, even if a later init changes hostName.
        if (mCronetEngine == null) {
            try {
                // set params
                ExperimentalCronetEngine.Builder builder =
                        new ExperimentalCronetEngine.Builder(context);
                // Cache mode 1 is Cronet's in-memory cache. The cap is 100 * 1024 = 102,400 bytes.
                builder.enableHttpCache(1, 100 * 1024L)
                        .enableHttp2(true)
                        .enableQuic(true);
                // Both the port and the alternate port are 80, so QUIC is tried directly on port
                // 80 of hostName.
                builder.addQuicHint(hostName, 80, 80);
                JSONObject quicParams = new JSONObject()
                        .put("connection_options", "PACE,IW10,FOO,DEADBEEF")
                        .put("host_whitelist", hostName)
                        .put("max_server_configs_stored_in_properties", 2)
                        .put("delay_tcp_race", true)
                        .put("max_number_of_lossy_connections", 10)
                        .put("packet_loss_threshold", 0.5)
                        .put("idle_connection_timeout_seconds", 300)
                        .put("close_sessions_on_ip_change", false)
                        .put("migrate_sessions_on_network_change", false)
                        .put("migrate_sessions_early", false)
                        .put("race_cert_verification", true);
                JSONObject experimentalOptions = new JSONObject();
                experimentalOptions.put("QUIC", quicParams);
                // Cronet takes these options as one JSON string with the QUIC settings nested
                // under the "QUIC" key.
                builder.setExperimentalOptions(experimentalOptions.toString());
                // build QuicCronetEngine
                mCronetEngine = builder.build();
            } catch (Throwable th) {
                PushLog.inst().log("quicParams exception:" + Log.getStackTraceString(th));
                mCronetEngine = null;
                // From now until the next init, all requests go over plain HttpURLConnection.
                requestType = REQUEST_USE_HTTP;
            }
        }
    }

    public interface Callback {
        public void onSuccess(int code, String info);
        public void onFailed(int code, String info);
    }

    /**
     * Uses 10-second connect and read timeouts. Any status other than 200 goes to onFailed with
     * the server's code. On 200 the whole body is read into one string.
     */
    private void useHttp(String urlString, final Callback callback) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(HostInterceptor.map(urlString));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.addRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            urlConnection.setDoInput(true);
            int code = urlConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                PushLog.inst().log(TAG + "useHttp onRequest Failed");
                callback.onFailed(code, urlConnection.getResponseMessage());
            } else {
                PushLog.inst().log(TAG + "useHttp onRequest Success");
                ins = urlConnection.getInputStream();
                String ret = StringUtil.inStream2String(ins);
                callback.onSuccess(code, ret);
            }
        } catch (Throwable th) {
            PushLog.inst().log(TAG + "useHttp exception!" + Log.getStackTraceString(th));
            // Any exception is reported to the callback as code 400.
            callback.onFailed(HttpURLConnection.HTTP_BAD_REQUEST, th.getMessage());

        } finally {
            if (ins != null) {
                ins.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sets a 5-second connect timeout and no read timeout. connect() sends the request.
     */
    private void useQuic(String urlString, final Callback callback) throws IOException  {
        CronetHttpURLConnection cronetConnection = null;
        try {
            URL url = new URL(urlString);
            cronetConnection = new CronetHttpURLConnection(
                    url, mCronetEngine);
            cronetConnection.setConnectTimeout(5000);
            cronetConnection.setRequestProperty("Content-Type", "application/json");
            cronetConnection.addRequestProperty("Connection", "Keep-Alive");
            cronetConnection.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            cronetConnection.connect(); //这里就会请求
            int code = cronetConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                PushLog.inst().log(TAG + "useQuic onRequest Failed");
                callback.onFailed(code, cronetConnection.getResponseMessage());
            } else {
                PushLog.inst().log(TAG + "useQuic onRequest Success");
                ins = cronetConnection.getInputStream();
                String ret = StringUtil.inStream2String(ins);
                callback.onSuccess(code, ret);
            }
        } catch (Throwable th) {
            // As in useHttp, any exception is reported to the callback as code 400.
            PushLog.inst().log(TAG + "useHttp exception!" + Log.getStackTraceString(th));
            callback.onFailed(HttpURLConnection.HTTP_BAD_REQUEST, th.getMessage());
        } finally {
            if (ins != null) {
                ins.close();
            }
            if (cronetConnection != null) {
                cronetConnection.disconnect();
            }
        }
    }


    /**
     * If reading the configured domain throws, AppPushInfo.DEFAULT_DOMAIN is used. Example: in
     * test mode with domain "example.com" this returns "push-link-test.example.com".
     */
    private String getUrl(Context mContext) {
        String urlDomain = null;
        try {
            urlDomain =  PushSPHelper.getInstance().getConfUrlDomain(mContext);
        } catch (Throwable th) {
            urlDomain = AppPushInfo.DEFAULT_DOMAIN;
        }
        StringBuilder builder = new StringBuilder();
        if (isTest) {
            builder.append(HOSTNAME_TEST);
        } else {
            builder.append(HOSTNAME_PRODUCT);
        }
        builder.append(urlDomain);
        return builder.toString();
    }
}
