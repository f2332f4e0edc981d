/*
 * Reports third-party push tokens by scheduling the shared upload task whenever a stored token has
 * not yet been uploaded. Each entry point returns early for business-platform registrations.
 * addToken still records the token first, and init checks for expired tokens before scheduling.
 */
package com.yy.pushsvc.services.report.token;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.manager.ThreadQueueManager;
import com.yy.pushsvc.newregist.RegisterManager;

import java.util.Map;

public class YYPushDeviceInfoHttpOptimize implements IReportThirdToken
{
	private static final String TAG = "ReportThirdTokenOptimize";
	
	/**
	 * One task instance is reused, so every schedule call re-arms the same runnable.
	 */
	private ReportPushDeviceInfoTask reportPushDeviceInfoTask = new ReportPushDeviceInfoTask();
	
	/**
	 * Stops at the first token whose upload flag is false. The task is then removed and posted
	 * again with a 3000 ms delay, so repeated calls re-arm it instead of adding another. If every
	 * token is already uploaded, nothing is scheduled.
	 */
	private void uploadToken()
	{
		for (Map.Entry<String, TokenInfo> entry : ReportTokenRequestManager.getInstance().getTokens().entrySet())
		{
			if (!entry.getValue().isHasUploaded())
			{
				PushLog.inst().log(TAG, "uploadToken");
				ThreadQueueManager.getInstance().remove(reportPushDeviceInfoTask);
				ThreadQueueManager.getInstance().postDelayed(reportPushDeviceInfoTask, 3 * 1000);
				return;
			}
			else
			{
				PushLog.inst().log(TAG, "uploadToken token has already uploaded, tokenType:" + entry.getKey());
			}
		}
	}
	
	@Override
	public void addToken(final String type,final String token)
	{
		PushLog.inst().log(TAG, "[addToken] type : " + type + ",token:" + token);
		// The token is recorded in both managers before the platform check, so it is stored even
		// when no upload follows.
		RegisterManager.getInstance().onRegToken(type, token);
		ReportTokenRequestManager.getInstance().addToken(type, token);
		//业务平台类型不上报token
		if (RegisterManager.getInstance().isBizPlatformType())
		{
			return;
		}
		
		uploadToken();
	}

	@Override
	public void init()
	{
		//业务平台类型不上报token
		if (RegisterManager.getInstance().isBizPlatformType())
		{
			return;
		}
		
		ReportTokenRequestManager.getInstance().checkTokenExpired();
		uploadToken();
	}

	@Override
	public void retryUpload()
	{
		PushLog.inst().log(TAG, "retryUpload");
		//业务平台类型不上报token
		if (RegisterManager.getInstance().isBizPlatformType())
		{
			return;
		}
		
		uploadToken();
	}
	

}
