/*
 * Wraps either RemoteViews or a plain View, as chosen by isRemoteViews, so that nested template
 * layouts can be built the same way for both kinds.
 */
package com.yy.pushsvc.template;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

public class ViewEntity {

    /**
     * true remoteview，false 布局
     */
    public boolean isRemoteViews = true;

    public RemoteViews mRemoteView;
    public View mView;

    public ViewEntity(RemoteViews remoteView, View view, boolean isRemoteViews) {
        mRemoteView = remoteView;
        mView = view;
        this.isRemoteViews = isRemoteViews;
    }

    /**
     * The child must be of the same kind as this entity, since only the matching field of the
     * child is used.
     */
    public void addView(int viewId, ViewEntity child) {
        if (isRemoteViews) {
            mRemoteView.addView(viewId, child.mRemoteView);
        } else {
            // viewId must name a ViewGroup inside mView, or the cast fails.
            ViewGroup viewGroup = (ViewGroup) mView.findViewById(viewId);
            viewGroup.addView(child.mView);
        }
    }
}
