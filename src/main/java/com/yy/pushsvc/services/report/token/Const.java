/*
 * Holds the static lookup tables for token reporting, keyed by push channel name exactly as
 * written (for example "Xiaomi", "HUAWEI", "vivo"). Both maps are filled once, in a static
 * initializer, when the nested Report class is first used.
 */
package com.yy.pushsvc.services.report.token;

import java.util.HashMap;
import java.util.Map;

public final class Const
{
	/**
	 * 上报token部分配置
	 *
	 */
    public static final class Report
    {
    	/**
    	 * 渠道对应的上报类型
    	 */
    	public static final Map<String, String> MAP_REPORT_TYPE = new HashMap<String, String>();

    	/**
    	 * 渠道对应的token类型
    	 */
    	public static final Map<String, Integer> MAP_REPORT_TOKEN_TYPE = new HashMap<String, Integer>();
    	
    	/**
    	 * Keys are case-sensitive, so lookups must use these exact spellings. JiGuang is in the
    	 * report-type map but not the token-type map, so a token-type get for it returns null.
    	 */
    	static
    	{
    		MAP_REPORT_TYPE.put("Umeng", "report_upush_token");
    		MAP_REPORT_TYPE.put("Xiaomi", "report_xiaomi_token");
    		MAP_REPORT_TYPE.put("HUAWEI", "report_huawei_token");
    		MAP_REPORT_TYPE.put("Meizu", "report_meizu_token");
    		MAP_REPORT_TYPE.put("OPPO", "report_oppo_token");
    		MAP_REPORT_TYPE.put("vivo", "report_vivo_token");
            MAP_REPORT_TYPE.put("FCM", "report_fcm_token");
                MAP_REPORT_TYPE.put("GeTui", "report_getui_token");
                MAP_REPORT_TYPE.put("JiGuang", "report_jiguang_token");
    		
    		// Each token type is a distinct power of two (1, 2, 4 … 128), so no two channels share
    		// a bit.
    		MAP_REPORT_TOKEN_TYPE.put("Xiaomi", 1);
    		MAP_REPORT_TOKEN_TYPE.put("HUAWEI", 2);
    		MAP_REPORT_TOKEN_TYPE.put("Umeng", 4);
            MAP_REPORT_TOKEN_TYPE.put("GeTui", 8);
            MAP_REPORT_TOKEN_TYPE.put("Meizu", 16);
            MAP_REPORT_TOKEN_TYPE.put("OPPO", 32);
            MAP_REPORT_TOKEN_TYPE.put("vivo", 64);
            MAP_REPORT_TOKEN_TYPE.put("FCM", 128);
    	}
    }
}
