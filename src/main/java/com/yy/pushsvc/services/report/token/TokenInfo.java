/*
 * Holds one third-party push token record (channel, token, uploaded flag, timestamp) and converts
 * it to and from JSON. toJson writes a one-element array, and fromJson reads an array of such
 * objects into a list. Equality and hashing depend only on the token string.
 */
package com.yy.pushsvc.services.report.token;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenInfo
{
	/**
	 * 渠道
	 */
	private String type;
	/**
	 * 注册的token 或者reg id
	 */
	private String token;
	/**
	 * 是否已经上传了
	 */
	private boolean hasUploaded;
	/**
	 * 添加的时间戳
	 */
	private long timeMills;
	
	
	
	
	/**
	 * Parses a JSON array of token objects. On any parse error it logs the stack trace and returns
	 * the entries read so far, which may be an empty list, and never throws.
	 */
	public static List<TokenInfo> fromJson(String json)
	{
		List<TokenInfo> result = new ArrayList<TokenInfo>();
		JSONArray jsonArray ;
		try
		{
			jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				// Elements that are not JSON objects are skipped; missing fields default to "",
				// false and 0.
				if (jsonObj == null)
				{
					continue;
				}
				TokenInfo tokenInfo = new TokenInfo();
				tokenInfo.setType(jsonObj.optString("type", ""));
				tokenInfo.setToken(jsonObj.optString("token", ""));
				tokenInfo.setHasUploaded(jsonObj.optBoolean("hasUploaded", false));
				tokenInfo.setTimeMills(jsonObj.optLong("timeMills", 0));
				result.add(tokenInfo);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 取决于token相等
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		
		TokenInfo tokenInfo = (TokenInfo)o;
		
		// Records with null or empty tokens are never equal, even when both are empty, unless they
		// are the same instance.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenInfo.token))
		{
			return token.equals(tokenInfo.token);
		}
		return false;
	}


	@Override
	public int hashCode()
	{
		// A null token hashes to 0, as does an empty one. Equal records share a token, so their
		// hashes match.
		return token == null ? 0 : token.hashCode();
	}


	public long getTimeMills()
	{
		return timeMills;
	}

	public String getToken()
	{
		return token;
	}
	
	public String getType()
	{
		return type;
	}

	public boolean isHasUploaded()
	{
		return hasUploaded;
	}

	public void setHasUploaded(final boolean hasUploaded)
	{
		this.hasUploaded = hasUploaded;
	}

	public void setTimeMills(final long timeMills)
	{
		this.timeMills = timeMills;
	}

	public void setToken(final String token)
	{
		this.token = token;
	}

	public void setType(final String type)
	{
		this.type = type;
	}
	
	public String toJson()
	{
		try
		{
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			// The single object is wrapped in an array, which matches the format fromJson reads.
			// The "" + concatenation turns a null type or token into the text "null".
			jsonArray.put(jsonObj);
			jsonObj.putOpt("type", "" + type);
			jsonObj.put("token", "" + token);
			jsonObj.put("hasUploaded", hasUploaded);
			jsonObj.put("timeMills", timeMills);
			return jsonArray.toString();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// Reached only if building the JSON throws.
		return "";
	}
}
