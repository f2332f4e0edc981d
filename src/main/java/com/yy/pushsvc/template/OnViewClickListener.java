package com.yy.pushsvc.template;

import android.content.Intent;

/**
 * Called with the intent bound to the clicked view.
 */
public interface OnViewClickListener {

    /**
     * 视图被点击时回调
     * @param intent 被点击的View上绑定的intent
     */
    void onViewClick(Intent intent);
}
