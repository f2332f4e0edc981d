/*
 * Builds the JSON log record. The constructor fills a map once with fixed fields plus device, SDK
 * and app version values. formatLog copies that map into a new JSONObject on each call and adds
 * the network type, local time, UTC+8 time, the module as uid and the message. Both formatters are
 * shared, so their use is synchronized because SimpleDateFormat is not thread-safe.
 */
package com.yy.pushsvc.yunlog.aliyun;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.yunlog.ILogConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class YunLogConfig implements ILogConfig{
	public static final String TAG = "YunLogConfig";

	public static final String APP_NAME = "PushSdk-android";
	// 项目scode
	public static final String SCODE = "50279";
	public static final String PLAT = "android";

	public static final String DATA_TYPE_JSON = "0";

	public static final String NORMAL_URL = "http://log.example/normal/index.php";


	/**
	 * Uses the device's default time zone, unlike the second formatter.
	 */
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat beijenDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	public Map<String, Object> mData;

	public YunLogConfig() {
		super();

		// Fixed at GMT+08:00, so beijinTime reads the same on any device; for example, 10:00 UTC
		// formats as 18:00.
		beijenDataFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		mData = new HashMap<>();
		
		mData.put("scode", SCODE);
		mData.put("app", APP_NAME);
		// Reads the push singleton's context during construction, so YYPush must already hold a
		// context when this config is created.
		mData.put("devId", DeviceProxy.getHdid(YYPush.getInstace().getContext()));
		mData.put("model", android.os.Build.MODEL);
		mData.put("plat", PLAT);
		mData.put("datatype", DATA_TYPE_JSON);
		mData.put("ver", com.yy.pushsvc.simplify.AppPushInfo.getYYPushVersion(YYPush.getInstace().getContext()));
		mData.put("osVer", android.os.Build.VERSION.RELEASE);
		// rev1 joins the app version name and code with "&&", for example 1.2.3&&45.
		mData.put("rev1", AppPackageUtil.getAppVersionName() + "&&" + AppPackageUtil.getAppVersionCode());
	}

	private synchronized String formatBeiJinTime() {
		return beijenDataFormat.format(new Date());
	}
	
	private synchronized String formatTime() {
		return dateFormat.format(new Date());
	}
	
	private String getNet() {
		int netType = NetUtil.getNetWorkType(YYPush.getInstace().getContext());
		String sNet = "unknow";
		
		// Codes other than the listed ones keep "unknow".
		switch(netType) {
		case -1:
			sNet = "null";
			break;
		case 1:
			sNet = "wifi";
			break;
		case 2:
			sNet = "2g";
			break;
		case 3:
			sNet = "3g";
			break;
		case 4:
			sNet = "4g";
			break;
		}
		
		return sNet;
	}

	@Override
	public String formatLog(String module, String errMsg) {
		// A fresh JSONObject is built from the shared map on each call, so per-record fields never
		// leak into mData.
		JSONObject data = new JSONObject(mData);
		
		try {
			data.put("net", getNet());
			// This field uses the same pattern that LogUploadService parses when it drops records
			// older than a day.
			data.put("time", formatTime());
			data.put("beijinTime", formatBeiJinTime());
			data.put("uid", module);
			data.put("info", errMsg);
		} catch (Throwable e) {
			Log.i(TAG, "formatLog error e=" + e.toString());
		}

		return data.toString();
	}
}
