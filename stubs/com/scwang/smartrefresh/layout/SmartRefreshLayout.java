// Stand-in for SmartRefreshLayout 1.x (not served; the served 2.x needs the old support library): the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh over its one child (moved into a SwipeRefreshLayout), and load-more when a
 * RecyclerView child is scrolled to its end, until finishLoadMoreWithNoMoreData; a new refresh
 * allows more again.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final SwipeRefreshLayout swipe;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean loadingMore;
    private boolean noMoreData;

    public SmartRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Refreshing is shown by this inner SwipeRefreshLayout spinner. The library draws its own
        // pull-down header and load-more footer, but this stub shows no footer at all.
        swipe = new SwipeRefreshLayout(context);
        swipe.setOnRefreshListener(() -> {
            noMoreData = false;
            if (refreshListener != null) refreshListener.onRefresh(this);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getChildAt(0);
        if (child == null) return;
        removeView(child);
        swipe.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (enableAutoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore();
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                            && recyclerView.canScrollVertically(-1)) startLoadMore();
                }
            });
        }
    }

    /** Starts loading more, as scrolling to the end does; false when it may not start now. */
    public boolean autoLoadMore() {
        return startLoadMore();
    }

    private boolean startLoadMore() {
        if (!enableLoadMore || noMoreData || loadingMore || swipe.isRefreshing() || loadMoreListener == null) return false;
        loadingMore = true;
        loadMoreListener.onLoadMore(this);
        return true;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        swipe.setEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (swipe.isRefreshing() || !swipe.isEnabled()) return false;
        swipe.setRefreshing(true);
        noMoreData = false;
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    public boolean isRefreshing() {
        return swipe.isRefreshing();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    @Override
    public RefreshLayout finishRefresh() {
        swipe.setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> swipe.setRefreshing(false), delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // The success flag is ignored here. In the library, false makes the footer show its
        // load-failed state.
        loadingMore = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> loadingMore = false, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loadingMore = false;
        // In this stub this is only a flag. In the library the footer also switches to its
        // no-more-data state.
        noMoreData = true;
        return this;
    }
}
