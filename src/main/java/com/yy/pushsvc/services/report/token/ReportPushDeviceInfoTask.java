/*
 * Collects the third-party tokens that the report-token manager marks as not yet uploaded and
 * posts them, with the app key, token ID, device ID and city, in one request. It marks exactly
 * those types as uploaded only when the reply is HTTP 200 with resCode 200. Tokens that fail stay
 * unmarked, so a later run picks them up again.
 */
package com.yy.pushsvc.services.report.token;

import android.content.Context;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Uploads the third-party tokens not yet uploaded, with the device's city, to /push/ReportDeviceInfo and marks them uploaded. */
public class ReportPushDeviceInfoTask implements Runnable {
	private static final String TAG = "ReportPushDeviceInfoTask";
	public static final String reportUrl = "https://global-pushsdk." + AppPushInfo.DEFAULT_DOMAIN + "/push/ReportDeviceInfo";

	@Override
	public void run() {
		try {
			Context context = YYPushManager.getInstance().getContext();
			if (context == null) return;
			JSONArray tokens = new JSONArray();
			// types records the keys actually sent, so the marking step touches only those, not
			// tokens that reach the manager while the request is in flight.
			List<String> types = new ArrayList<>();
			for (Map.Entry<String, TokenInfo> e : ReportTokenRequestManager.getInstance().getTokens().entrySet()) {
				if (!e.getValue().isHasUploaded()) {
					tokens.put(new JSONObject().put("type", e.getKey()).put("token", e.getValue().getToken()));
					types.add(e.getKey());
				}
			}
			// With nothing pending, no request is made at all.
			if (types.isEmpty()) return;
			JSONObject body = new JSONObject();
			body.put("appid", AppPushInfo.getYYKey(context));
			body.put("tokenID", TokenStore.getInstance().getTokenID());
			body.put("deviceID", DeviceProxy.getHdid(context));
			body.put("thirdTokens", tokens);
			body.put("city", YYPush.getInstace().getLocation());
			PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(reportUrl, body.toString(), AppPushInfo.isTestEnv());
			// A reply body that is not JSON throws here and lands in the catch, which leaves every
			// token unmarked.
			boolean ok = resp.statusCode == HttpURLConnection.HTTP_OK && resp.result != null
					&& new JSONObject(resp.result).optInt("resCode", -1) == 200;
			PushLog.inst().log(TAG, "upload " + types + " ok:" + ok);
			if (ok) {
				for (String type : types) {
					ReportTokenRequestManager.getInstance().setTokenState(type, true);
				}
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG, "upload failed " + e);
		}
	}
}
