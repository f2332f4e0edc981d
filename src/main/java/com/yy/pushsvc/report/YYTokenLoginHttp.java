/*
 * Logs the device in to the push server over HTTPS and stores what the server returns.
 * registerYYPush picks the URL, fills the shared mJsonData body, then queues submitAndDispatch on
 * the push thread pool. submitAndDispatch posts through doSubmit with up to four attempts. It then
 * dispatches and saves the returned tokenID, reports the outcome with uploadFailReason, and saves
 * any ctrlPolicy switch. The isRunning flag lets only one run go at a time, because each run
 * shares the mUrl, mJsonData and reposeContent fields of the singleton.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class YYTokenLoginHttp {
	public String mUrl;
	public static String releaseLoginUrl = "https://global-pushsdk." + AppPushInfo.DEFAULT_DOMAIN +"/push/PushLogin";
	public static String testLoginUrl ="https://%s:4080/push/PushLogin";
	
	/**
	 * These are the outcome codes passed in msg.what to uploadFailReason reporting.
	 */
	public static int REPORT_SUCCESS = 0;
	public static int REPORT_FAILED = 1;
	public static int REPORT_TIMEOUT = 2;
	
	public static final YYTokenLoginHttp instance = new YYTokenLoginHttp();
	public String reposeContent;
	/**
	 * Set under the instance lock before a run is queued and cleared by submitAndDispatch once its
	 * attempts end, so calls during the retries are ignored.
	 */
	public volatile boolean isRunning = false;
	public volatile JSONObject mJsonData = new JSONObject();
	public static String TAG = "YYTokenLoginHttp";
	
	public static YYTokenLoginHttp getinstance(){
		return instance;
	}
	
	/**
	 * Static and overwritten by every attempt, so the report carries the reason from the last
	 * attempt only.
	 */
	public volatile static String uploadFailReason;
	

	/**
	 * Returns true only for HTTP 200 with a non-empty body whose resCode is absent or 200. Any
	 * other status, an empty body, a non-200 resCode or an exception gives false.
	 */
	private boolean doSubmit(){
		try {
			PushLog.inst().log(TAG + ".doSubmit start to upload");
			
			// the release host is posted normally, any other host is treated as a test environment
			PushHttpUtil.PushHttpResp mResp = PushHttpUtil.post(mUrl, mJsonData.toString(),!mUrl.equals(releaseLoginUrl));
			
			int status = mResp.statusCode;
			// This is set before the status is checked, so a successful attempt also leaves its
			// status text here for the report.
			uploadFailReason = "httpStatusCode:" + status + ", reason:" + mResp.reason;
			if (status != HttpURLConnection.HTTP_OK) {
				PushLog.inst().log(TAG + ".doSubmit postfrom data error "+ status);
			} else {
				reposeContent = mResp.result;
				PushLog.inst().log(TAG + ".doSubmit, mResult.content = "+ reposeContent);
				if( reposeContent == null || reposeContent.isEmpty()){
					uploadFailReason = "reposeContent is null or empty statusCode:" + status;
					return false;
				}
				// A body that is not JSON throws here and is caught below as a failed attempt.
				JSONObject reposeObj = new JSONObject(reposeContent);
				// A body with no resCode counts as a success.
				if(reposeObj.has("resCode")){
					int resCode =  reposeObj.getInt("resCode");
					if(resCode!=200){
						PushLog.inst().log(TAG + ".doSubmit post from push server resCode:"+ resCode);
						uploadFailReason = "push server return resCode:" + resCode;
						// On 401 the stored device info is removed as well as failing the attempt.
						if(resCode == 401){
							PushLog.inst().log(TAG + ".doSubmit post from data errorcode is 401, remove yyToken from db");
							TokenStore.getInstance().removeDeviceinfo();
						}
						return false;
					}
				}
				
				
				return true;
			}
		} catch (Exception e) {
			uploadFailReason = e.toString();
			e.printStackTrace();
			PushLog.inst().log(TAG + ".doSubmit, post failed "+ e.toString());
		}
		// A non-200 HTTP status only logs in the else-less branch above and ends here.
		return false;
	}
	
	/**
	 * Writes into the shared mJsonData, so later calls overwrite the same keys. A JSONException is
	 * only logged and leaves the body partly filled. Both hdid and deviceID carry the same hdid
	 * value.
	 */
	private void setReportValue(Context context){
		try {
			PushLog.inst().log("YYTokenLoginHttp.setReportValue");
			JSONObject deviceInfo = new JSONObject();
			deviceInfo.put("brand", Build.BRAND);
			deviceInfo.put("model", Build.MODEL);
			deviceInfo.put("android_sdk_ver", Build.VERSION.SDK);
			deviceInfo.put("sys_ver", Build.VERSION.RELEASE);
			deviceInfo.put("app_ver", AppPushInfo.getAppVersion());
			mJsonData.put("appid", AppPushInfo.getYYKey(context));
			mJsonData.put("sdkVer", AppPushInfo.getYYPushVersionNo());
			mJsonData.put("verify", "");
			mJsonData.put("hdid", DeviceProxy.getHdid(context));
			mJsonData.put("macAddr", AppPushInfo.getMac(context));
			mJsonData.put("cliType", 0);
			mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
			mJsonData.put("deviceID", DeviceProxy.getHdid(context));
			mJsonData.put("thirdtokenMask", String.valueOf(TokenStore.getInstance().getTokenMask()));
			mJsonData.put("deviceInfo", deviceInfo);
		} catch (JSONException e) {
			PushLog.inst().log(
					"YYTokenLoginHttp.setReportValue set json data exception "
							+ e.getMessage());
		}
	}
	
	/**
	 * A test host is used only when it is non-null and passes the IP or domain check. Anything
	 * else, including an empty string, falls back to the release URL.
	 */
	private void setRequstUrl(){
		String isTestEnv = AppPushInfo.getPushTestEnvIp();
		boolean isUseTestEnv = false;
		if (isTestEnv != null && (StringUtil.isIp(isTestEnv) || StringUtil.isDomain(isTestEnv))) {
			isUseTestEnv = true;
		} else {
			isUseTestEnv = false;
		}

		String url = null;
		if (isUseTestEnv) {
			url = String.format(testLoginUrl, isTestEnv);
			PushLog.inst().log(TAG + ".setRequstUrl, login to Test Environment:" 
					+ isTestEnv );
		} else {
			url = releaseLoginUrl;
			PushLog.inst().log(TAG + ".setRequstUrl, login to Production Environment");
		}

		mUrl = url;
	}
	
	/**
	 * The URL and body are built on the caller's thread while holding the lock, and only the
	 * network work runs on the pool.
	 */
	public synchronized void registerYYPush(final Context context){
		if(isRunning){
			PushLog.inst().log(TAG + ".registerYYPush, has already registerYYPush.");
			return;
		}
		PushLog.inst().log(TAG + ".registerYYPush, begin to registerYYPush.");
		isRunning = true;
		setRequstUrl();
		
		setReportValue(context);
		PushLog.inst().log("YYTokenLoginHttp.registerYYPush, call syncSubmitFrom, appid = "
				+ AppPushInfo.getYYKey(context));
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
	        public void run() {
				YYTokenLoginHttp.getinstance().submitAndDispatch(context);
			}
		});
		
	}

	/**
	 * Unlike registerYYPush, this does not rebuild the URL or the body, so it submits with mUrl
	 * and mJsonData as they were last set.
	 */
	public void syncSubmitFrom(Context context){
	    // This guard covers direct callers that skip registerYYPush.
	    synchronized (this) {
	        if(isRunning) return;
	        isRunning = true;
	    }
	    submitAndDispatch(context);
	}

	/**
	 * Runs the retries on the calling thread, so it blocks for up to about 25 seconds of sleeps
	 * plus the request times.
	 */
	private void submitAndDispatch(Context context){
	    JSONObject jsonData = null;
	    reposeContent = null;
	    uploadFailReason = "uploadInitState";
	    Message msg = new Message();
		msg.what = REPORT_TIMEOUT;
		int retriedTime = 5;
		// Pre-decrement gives attempts with retriedTime 4, 3, 2 and 1, so there are four attempts
		// at most.
		while (--retriedTime > 0) {
			if (doSubmit()) {
				msg.what = REPORT_SUCCESS;
				msg.obj = reposeContent;
				break;
			}
			try {
				msg.what = REPORT_FAILED;
				// The waits are 5500, 6000, 6500 and 7000 ms for retriedTime 4 to 1, and a wait
				// also follows the last failed attempt.
				Thread.sleep(5000 + (5 - retriedTime) * 500);
			} catch (InterruptedException e) {
				PushLog.inst().log(TAG + ".run sleep exception " + e.getMessage());
				// An interrupt stops the retries, and the result stays REPORT_FAILED.
				break;
			}

		}
		

		// This is cleared before the response handling below, so a new registration may start
		// while that handling still runs.
		isRunning = false;
        
		try {
			// If no response was stored in this run, the request body is read instead, and only its
			// ctrlPolicy check can match.
			if(reposeContent == null){
				jsonData = mJsonData;
			}else{
				jsonData = new JSONObject(reposeContent);
			}
			
			if(msg.what == REPORT_SUCCESS ){
				// A response without tokenID is not dispatched.
				if (jsonData.has("tokenID")) {
					TokenStore.getInstance().dispatchToken(context,"yypush", jsonData.getString("tokenID"));
				}
				// If login success, check if need save the token 
				if (jsonData.has("tokenID") && !TokenStore.getInstance().getTokenID().equals(jsonData.getString("tokenID"))) {
					TokenStore.getInstance().saveYYTokenToDb(context, jsonData.getString("tokenID"));
				} else{
					PushLog.inst().log(TAG + ".syncSubmitFrom do not need save yyToken");
				}
			}
			PushReporter.getInstance().uploadHttpResponseToHiido(
					msg.what, 
					"YyTokenResByHttpEventId", 
					uploadFailReason);
			//如果有ctrlPolicy控制，则进行本地存储
			if(jsonData.has("ctrlPolicy")){
				// org.json getBoolean also accepts the strings "true" and "false", and the value
				// is stored as the text "true" or "false".
				JSONObject ctrlPolicy = jsonData.getJSONObject("ctrlPolicy");
				if(ctrlPolicy.has("JiGuangPushSwitch")){
					String JiGuangPushSwitch = String.valueOf(ctrlPolicy.getBoolean("JiGuangPushSwitch"));
		            PushLog.inst().log(TAG + ".syncSubmitFrom JiGuangPushSwitch:" + JiGuangPushSwitch);
					TokenStore.getInstance().saveJiGuangPushSwitchToDb(context , JiGuangPushSwitch);
				}else{
					PushLog.inst().log(TAG + ".syncSubmitFrom jsonData ctrlPolicy has no JiGuangPushSwitch");
				}
				
			}else{
				PushLog.inst().log(TAG + ".syncSubmitFrom jsonData  has no ctrlPolicy");
			}
			
		} catch (Exception e) {
			// Parse or storage errors after the retries are only printed, and the report call is
			// skipped if the error comes before it.
			e.printStackTrace();
		}

	}
}
