/*
 * Unbinds an account from the device's push token through an HTTPS call to the push server.
 * unBindAccount validates the uid, builds the URL and the shared mJsonData body, then queues a
 * ReportTask on the push thread pool. The task clears the local bind info, posts with up to four
 * attempts, remembers the account on failure, and reports and logs the outcome. It then hands the
 * server's resCode back through TokenStore.dispatchUnBindRes. isRunning keeps a second unbind from
 * starting while one is queued or running.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Message;

import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.receiver.YYPushKitErrorCodes;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.yunlog.KLogW;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class YYTokenUnBindHttp {
	public volatile Boolean isRunning = false;
	public static int REPORT_SUCCESS = 0;
	public static int REPORT_FAILED = 1;
	public static int REPORT_TIMEOUT = 2;
	
	public static final YYTokenUnBindHttp instance = new YYTokenUnBindHttp();
	public static  String tag = "YYTokenUnBindHttp";
	/**
	 * This holds the account of the last unbind that failed and is reset to empty after a success.
	 */
	public volatile String mUnBindFailedAccount = "";
	public volatile JSONObject mJsonData = new JSONObject();
	public static volatile String uploadFailReason;
	public static final String releaseUnBindUrl = "https://global-pushsdk." + AppPushInfo.DEFAULT_DOMAIN + "/push/UnRegPushApp";
	public static final String testUnBindUrl = "https://%s:4080/push/UnRegPushApp";
	public String mUrl;
	
	public static YYTokenUnBindHttp getinstance(){
		return instance;
	}

	/**
	 * Each task is new, so responseJsonObject stays null unless this run succeeds and its body
	 * parses.
	 */
	public class ReportTask implements Runnable {

        public Context mContext;
        public JSONObject responseJsonObject;
        public String reposeContent;
        public ReportTask(Context context) {
            mContext = context;
            // The static reason is reset when the task is built, before it is queued.
            uploadFailReason = "uploadInitState";
        }

        /**
         * Returns true for HTTP 200 with any non-empty body, and unlike the login request it does
         * not check resCode here. It fails early, without a request, when no token is stored.
         */
        private boolean doSubmit() {
            try {
                
            	String yyToken= TokenStore.getInstance().getTokenID();
                if(yyToken == null || yyToken.equals("")){
                    PushLog.inst().log(tag + ".doSubmit yytoken is null");
                    uploadFailReason = "yyToken is null";
                    return false;
                }else{
                    PushLog.inst().log(tag + ".doSubmit yytoken is not null");
                }

                // the token may have been missing when the request data was built
                String requestTokenID = mJsonData.optString("tokenID");
                // optString returns an empty string for a missing key, so a body built before a
                // token existed gets the current token filled in here.
                if(requestTokenID == null || requestTokenID.equals("") ){
                    mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                }

                
                PushLog.inst().log(tag + ".doSubmit start to upload");
                PushHttpUtil.PushHttpResp mResp = PushHttpUtil.post(mUrl, mJsonData.toString(),AppPushInfo.isTestEnv());
				
        		int status = mResp.statusCode;
        		uploadFailReason = "httpStatusCode:" + status + ",reason:" + mResp.reason;
        		if (status != HttpURLConnection.HTTP_OK) {
        			PushLog.inst().log(tag + ".doSubmit postfrom data error " + uploadFailReason);
        			return false;
        		} else {
        			
        			reposeContent = mResp.result;
        			PushLog.inst().log(tag + ".doSubmit, mResult.content = " + reposeContent);
        			if (reposeContent == null || reposeContent.isEmpty()) {
        				uploadFailReason = "reposeContent is null or empty statusCode:" + status;
        				return false;
        			}   
        		
                    return true;
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	uploadFailReason = e.toString();
                PushLog.inst().log(tag + ".doSubmit, post failed "+ e.toString());
            }
            return false;
        }
        
        
		/**
		 * The local bind info is removed before any request is made, so it is gone whatever the
		 * server answers.
		 */
		@Override
        public void run() {
			TokenStore.getInstance().removeBindInfo();
            Message msg = new Message();
            msg.what = REPORT_TIMEOUT;
            int retriedTime = 5;
            // There are four attempts at most, with waits of 5500 to 7000 ms after each failure,
            // as in the login flow.
            while (--retriedTime > 0) {
                if (doSubmit()) {
                    msg.what = REPORT_SUCCESS;
                    msg.obj = reposeContent;
                    break;
                }
                try {
                    msg.what = REPORT_FAILED;
                    Thread.sleep(5000 + (5 - retriedTime) * 500);
                } catch (InterruptedException e) {
                    uploadFailReason = e.getMessage();
                    PushLog.inst().log(tag + ".run sleep exception " + e.getMessage());
                    break;
                }
            }
            
            try {
            	// The failed account is taken from the request body so a caller can read it later
            	// through getUnBindFailedAccount.
            	if(msg.what !=REPORT_SUCCESS){
                    saveUnBindFailedAccount(mJsonData.getString("account"));
            	}
            	PushReporter.getInstance().uploadHttpResponseToHiido(
    					msg.what, 
    					"AppUnBindResByHttpEventId", 
    					uploadFailReason);
            	if(msg.what == REPORT_SUCCESS ){
            		KLogW.i("report_unbind_token_success", mJsonData.getString("account"));
            	}else{
            		KLogW.i("report_unbind_token_failure", mJsonData.getString("account"));
            	}
            	
            	if(msg.what == REPORT_SUCCESS ){
            		mUnBindFailedAccount = "";
            		try {
            			responseJsonObject = new JSONObject(reposeContent);
            		} catch (JSONException e) {
            			PushLog.inst().log(tag + ".run parse response exception " + e.getMessage());
            		}
            	}
            	
            	// pass the resCode returned by the server to the upper layer
            	int resCode = -1;
            	// resCode stays -1 when the unbind failed or the response did not parse or had no
            	// resCode.
            	if (responseJsonObject != null && responseJsonObject.has("resCode")){
            		resCode = responseJsonObject.getInt("resCode");
            	}
            	// This runs on success and on failure, so the upper layer always gets a callback
            	// unless reading the body throws first.
            	TokenStore.getInstance().dispatchUnBindRes(
					mContext, 
					mJsonData.getInt("appID"),
					mJsonData.getString("account"),
					resCode
				);
            	
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The flag is cleared only after all the dispatch work, so unBindAccount answers
            // ON_PENDING until then.
            synchronized (isRunning) {
				isRunning = false;
			}
        }
        
	}
	
	
	private void setReportValue(Context context, String account){
		try {
			PushLog.inst().log("YYTokenUnBindHttp.setReportValue, uid:" + account);
			mJsonData.put("appID", AppPushInfo.getYYKey(context));
			mJsonData.put("account", account);
			mJsonData.put("ticket", AppPushInfo.getYYAuthTicket(context));
			mJsonData.put("term", "1");
			mJsonData.put("multiBind", false);
			mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
			mJsonData.put("deviceID", DeviceProxy.getHdid(context));
		} catch (JSONException e) {
			PushLog.inst().log(
					"YYTokenUnBindHttp.setReportValue set json data exception "
							+ e.getMessage());
		}
	}
    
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
			url = String.format(testUnBindUrl, isTestEnv);
			PushLog.inst().log("YYTokenUnBindHttp.setRequstUrl, connect to Test Environment:" 
					+ isTestEnv );
		} else {
			url = releaseUnBindUrl;
			PushLog.inst().log("YYTokenUnBindHttp.setRequstUrl, connect to Production Environment");
		}

		mUrl = url;
	}

	/**
	 * The flag is set just before the task is queued. ReportTask.run clears it at the end.
	 */
	public void asyncSubmitFrom(Context context){
		// A call made while a task is pending is dropped without notice.
		if(!isRunning){
			isRunning = true;
			PushThreadPool.getPool().execute(new ReportTask(context));
		}
	}
	
	public String getUnBindFailedAccount(){
		return mUnBindFailedAccount;
	}
	
	public void saveUnBindFailedAccount(String account){
		mUnBindFailedAccount = account;
	}
	

	/**
	 * SUCCESS here means the request was queued, not that the server accepted it, and the server
	 * result arrives later through dispatchUnBindRes.
	 */
	public synchronized YYPushKitErrorCodes unBindAccount(Context context, String uid) {
		// A null, empty or "0" uid is rejected before any state changes.
		if (uid == null || uid.length() == 0 || "0".equals(uid)) {
			PushLog.inst().log(
					"YYTokenUnBindHttp.unBindAccount, can't bind null account");
			return YYPushKitErrorCodes.PARAM_ERROR;
		}
		if (isRunning) {
			return YYPushKitErrorCodes.ON_PENDING;
		}
        // The URL and body are rebuilt on each accepted call, and because the lock is held, two
        // callers cannot interleave these writes.
        setRequstUrl();
		setReportValue(context, uid);
		getinstance().asyncSubmitFrom(context);
		PushLog.inst().log(
				"YYTokenUnBindHttp.unBindAccount, call asyncSubmitFrom, appid = "
						+ AppPushInfo.getYYKey(context) + ", account = " + uid);
		return YYPushKitErrorCodes.SUCCESS;
	}
}
