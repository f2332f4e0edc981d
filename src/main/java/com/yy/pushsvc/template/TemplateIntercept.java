/*
 * Acts as a link in the push message dispatcher chain that consumes template notifications. An
 * intent is consumed only when it carries a payload, templates are enabled in the app options,
 * TemplateManager classifies it as a template and handles it successfully. It then reports arrival
 * and queues the intent for repush. Every other intent returns false and passes on down the chain.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.repush.RepushManager;

public class TemplateIntercept implements YYPushMsgDispacher.IChainIntercept {
    private static final String TAG = "TemplateIntercept";

    @Override
    public boolean intercept(Intent intent, Context context) {
        if (!intent.hasExtra("payload")) {
            return false;
        }

        if (AppInfo.instance().getOptConfig().optEnableTemplate
                && TemplateManager.getInstance()
                    .isTemplateNotification(intent)) {

            // If handling fails, false is returned and the intent is left for other links.
            if (TemplateManager.getInstance().dealWithTemplateNotification(context, intent)) {
                YYPushMsgDispacher.getInstance()
                        .onNotificationArrived(intent.getLongExtra("MsgID", 0), intent
                                        .getLongExtra("PushID", 0), intent.getByteArrayExtra
                                        ("payload"),
                                intent.getStringExtra("ChannelType"), context,
                                1);
                // The intent is queued for repush only after arrival has been reported.
                RepushManager.getInstance().addMsg(intent);
                return true;
            }
        }

        return false;
    }

    @Override
    public int getPriority() {
        return 99;
    }
}
