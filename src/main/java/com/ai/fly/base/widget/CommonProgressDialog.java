/*
 * Builds its layout in code: a vertical LinearLayout with 16dp padding that holds the message, a
 * horizontal bar with a max of 100 and an end-aligned percent text. setProgress clamps its input
 * to 0..100. It then updates the stored value, the bar and the text together, so getProgress
 * always matches what is shown.
 */
package com.ai.fly.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

/** A dialog with a message and a 0..100 progress bar with its percentage. */
public class CommonProgressDialog extends Dialog {
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView percentView;
    private int progress;

    public CommonProgressDialog(Context context) {
        super(context);
        // Converts 16dp to pixels by screen density; for example, 48 px at density 3.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        // The horizontal style attribute gives a bar that shows its progress; the default
        // ProgressBar style is a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        percentView = new TextView(context);
        percentView.setGravity(Gravity.END);
        root.addView(messageView);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(percentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Runs through setProgress so the percent text reads 0% before the first update.
        setProgress(0);
    }

    public void setMessage(@StringRes int message) {
        messageView.setText(message);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps the input; for example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(this.progress);
        percentView.setText(this.progress + "%");
    }
}
