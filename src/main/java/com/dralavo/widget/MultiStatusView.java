/*
 * Overlays a centered progress bar and a centered text and shows one of them by status: loading
 * shows only the bar, and any other status shows only the text. setStatus is the one place that
 * applies visibility and text. The text setters store their string and call setStatus again with
 * the current status, so the shown text updates at once.
 */
package com.dralavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * A list's empty, loading and error state in one view: status 0 shows the empty text, 1 a
 * progress bar, 2 the error text (a tap on it is the caller's retry).
 */
public class MultiStatusView extends FrameLayout {
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private String emptyText = "";
    private String errorText = "";
    private int status = STATUS_EMPTY;

    public MultiStatusView(Context context) {
        this(context, null);
    }

    public MultiStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The empty state shows from construction, with no text until one is set.
        setStatus(STATUS_EMPTY);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        // Any value other than 1 shows the text, and only 2 picks the error text, so an unknown
        // status shows the empty text.
        textView.setVisibility(status == STATUS_LOADING ? GONE : VISIBLE);
        textView.setText(status == STATUS_ERROR ? errorText : emptyText);
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String text) {
        // Null is stored as an empty string, so getErrorText never returns null.
        errorText = text == null ? "" : text;
        setStatus(status);
    }

    public void setErrorText(@StringRes int res) {
        setErrorText(getContext().getString(res));
    }

    public void setEmptyText(@StringRes int res) {
        emptyText = getContext().getString(res);
        setStatus(status);
    }
}
