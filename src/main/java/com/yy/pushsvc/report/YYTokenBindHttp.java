/*
 * Binds an account to this device's push token. bindAccount checks the account and queues submit
 * on the push thread pool; submit posts the bind request to the release or test server and reads
 * resCode from the JSON reply. A resCode of 200 saves the account through the token store and
 * clears the failed account, while any other outcome records the account in mBindFailedAccount.
 */
package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.receiver.YYPushKitErrorCodes;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.PushDBHelper;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Account bind: POST {appID, account, ticket, term, multiBind, tokenID, deviceID} to /push/RegPushApp,
 * the counterpart of YYTokenUnBindHttp. A failed bind keeps the account, retried with the next token.
 */
public class YYTokenBindHttp {
	public static final String releaseBindUrl = "https://global-pushsdk." + AppPushInfo.DEFAULT_DOMAIN + "/push/RegPushApp";
	public static final String testBindUrl = "https://%s:4080/push/RegPushApp";
	private static final YYTokenBindHttp instance = new YYTokenBindHttp();
	/**
	 * Holds the last account whose bind did not succeed, or "" after a success; it is written from
	 * pool threads and read from others, which the volatile modifier makes visible.
	 */
	private volatile String mBindFailedAccount = "";

	public static YYTokenBindHttp getinstance() {
		return instance;
	}

	public String getBindFailedAccount() {
		return mBindFailedAccount;
	}

	public YYPushKitErrorCodes bindAccount(final Context context, final String account) {
		// Null, empty and "0" accounts are refused synchronously with PARAM_ERROR. The SUCCESS
		// below only means the request was queued, not that the server accepted it.
		if (account == null || account.length() == 0 || "0".equals(account)) {
			PushLog.inst().log("YYTokenBindHttp.bindAccount, can't bind null account");
			return YYPushKitErrorCodes.PARAM_ERROR;
		}
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
			public void run() {
				submit(context, account);
			}
		});
		return YYPushKitErrorCodes.SUCCESS;
	}

	private void submit(Context context, String account) {
		// Stays -1 unless an HTTP 200 reply with a non-empty JSON body carries a resCode, so a
		// network failure or an unparseable body counts as a failed bind.
		int resCode = -1;
		try {
			String token = TokenStore.getInstance().getTokenID();
			if (StringUtil.isNullOrEmpty(token)) {
				PushLog.inst().log("YYTokenBindHttp.submit yytoken is null, bind later");
				mBindFailedAccount = account;
				return;
			}
			JSONObject body = new JSONObject();
			body.put("appID", AppPushInfo.getYYKey(context));
			body.put("account", account);
			body.put("ticket", AppPushInfo.getYYAuthTicket(context));
			body.put("term", "1");
			body.put("multiBind", false);
			body.put("tokenID", token);
			body.put("deviceID", DeviceProxy.getHdid(context));
			String testHost = AppPushInfo.getPushTestEnvIp();
			boolean test = testHost != null && (StringUtil.isIp(testHost) || StringUtil.isDomain(testHost));
			PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(test ? String.format(testBindUrl, testHost) : releaseBindUrl, body.toString(), test);
			if (resp.statusCode == HttpURLConnection.HTTP_OK && !StringUtil.isNullOrEmpty(resp.result)) {
				try {
					resCode = new JSONObject(resp.result).optInt("resCode", -1);
				} catch (JSONException e) {
					PushLog.inst().log("YYTokenBindHttp.submit parse response exception " + e);
				}
			}
			PushLog.inst().log("YYTokenBindHttp.submit account:" + account + ", status:" + resp.statusCode + ", resCode:" + resCode);
			if (resCode == 200) {
				mBindFailedAccount = "";
				PushDBHelper.PushAccountInfo info = new PushDBHelper.PushAccountInfo();
				info.mAccount = account;
				TokenStore.getInstance().saveBindInfo(info);
			} else {
				mBindFailedAccount = account;
			}
			// appID is read back as an int: org.json converts a numeric string and yields 0
			// otherwise. The early return for a missing token and the exception path both skip
			// this dispatch.
			TokenStore.getInstance().dispatchBindRes(context, body.optInt("appID"), account, resCode);
		} catch (Exception e) {
			mBindFailedAccount = account;
			PushLog.inst().log("YYTokenBindHttp.submit exception " + e);
		}
	}
}
