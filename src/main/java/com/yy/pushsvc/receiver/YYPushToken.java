/*
 * Registers the app's token callback by storing it on YYPushCallBackManager's shared instance; the
 * call always returns SUCCESS and replaces any earlier callback.
 */
package com.yy.pushsvc.receiver;

import com.yy.pushsvc.YYPush;

/**
 * YY的PUSH客户端，用于TOKEN回调设置
 */
public class YYPushToken {

    public final static YYPushToken ourInstance = new YYPushToken();

    public static YYPushToken getInstance() {
        return ourInstance;
    }

    /**
     * 注册获取设备TOKEN的回调，多次注册时后者覆盖前者
     * @param callBack 监听器
     * @return SUCCESS
     */
    public YYPushKitErrorCodes register(YYPush.IYYPushTokenCallback callBack) {
        YYPushCallBackManager.getInstance().setPushTokenCallBack(callBack);
        return YYPushKitErrorCodes.SUCCESS;
    }
}
