package com.yy.pushsvc.services.report.token;

/**
 * Collects push tokens per channel and triggers uploading the pending ones.
 */
public interface IReportThirdToken
{
	/**
	 * 添加一个token
	 * @param type
	 * @param token
	 */
	void addToken(final String type,final String token);
	
	/**
	 * 初始化
	 */
	void init();
	
	/**
	 * 重新重传
	 */
	void retryUpload();
	
}
