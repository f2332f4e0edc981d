/*
 * Keeps process-wide callback references on one shared instance created at class load: the token
 * callback, read and written through the getter and setter, and the app's message callback in a
 * public field. A later set replaces the earlier value, and null clears it.
 */
package com.yy.pushsvc.receiver;

import com.yy.pushsvc.IMsgArriveCallback;
import com.yy.pushsvc.YYPush;

public class YYPushCallBackManager {
    public static final YYPushCallBackManager callInstance = new YYPushCallBackManager();

    public static YYPushCallBackManager getInstance() {
        return callInstance;
    }
    public YYPush.IYYPushTokenCallback  mLocalPushTokenCallBack;

    /** The app's message callback, told of notification cancels; set by YYPush.init. */
    public IMsgArriveCallback pushCallback;

    public YYPush.IYYPushTokenCallback getPushTokenCallBack() {
        return mLocalPushTokenCallBack;
    }

    public void setPushTokenCallBack(YYPush.IYYPushTokenCallback pTokenCallBack) {
        this.mLocalPushTokenCallBack = pTokenCallBack;
    }
}
