/*
 * Sends a batch of statistics rows to the report endpoint on the push thread pool. Once the server
 * answers HTTP 200, each sent row is removed from the token store by its msgID and stat, so it is
 * not sent again. Any other status, or an exception before removal, leaves the stored rows in
 * place for a later call.
 */
package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Uploads message statistics ({type, msgID, pushID, stat, thirdToken}: stat 2 arrived, 4 clicked)
 * to /push/ReportStatistics; rows the server took are removed from the store.
 */
public class YYPushReportStatisticsHttp {
	public static final String reportUrl = "https://global-pushsdk." + AppPushInfo.DEFAULT_DOMAIN + "/push/ReportStatistics";
	private static final YYPushReportStatisticsHttp instance = new YYPushReportStatisticsHttp();

	public static YYPushReportStatisticsHttp getInstance() {
		return instance;
	}

	/**
	 * Returns at once, and the request runs later on a pool thread. The same array object is
	 * serialized into the body and then walked again for removal, so changes the caller makes to
	 * it in between reach both steps.
	 */
	public void doReportStatisticsByHttp(final Context context, final JSONArray statistics) {
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("appid", AppPushInfo.getYYKey(context));
					body.put("tokenID", TokenStore.getInstance().getTokenID());
					body.put("statistics", statistics);
					PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(reportUrl, body.toString(), AppPushInfo.isTestEnv());
					if (resp.statusCode != HttpURLConnection.HTTP_OK) {
						PushLog.inst().log("YYPushReportStatisticsHttp failed " + resp.statusCode + " " + resp.reason);
						return;
					}
					// Rows are removed one at a time by the msgID and stat keys of each batch
					// entry; an entry missing either key throws, and the rows after it stay
					// stored.
					for (int i = 0; i < statistics.length(); i++) {
						JSONObject row = statistics.getJSONObject(i);
						TokenStore.getInstance().removeReportedStatistics(context, row.getLong("msgID"), row.getInt("stat"));
					}
				} catch (Exception e) {
					PushLog.inst().log("YYPushReportStatisticsHttp exception " + e);
				}
			}
		});
	}
}
