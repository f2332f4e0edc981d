package com.yy.pushsvc.template;

/**
 * Supplies a fallback image resource for an image index when loading fails.
 */
public interface IImgFailCallback
{
	/**
	 * 图片加载失败时应该显示的备用图
	 * @param imgIndex 图片的序号
	 * @param failType 失败类型
	 * @return 备用图的资源id
	 */
	int getFailImgId(final int imgIndex,int failType);
	
}
