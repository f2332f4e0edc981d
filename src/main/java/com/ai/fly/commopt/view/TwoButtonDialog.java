/*
 * Builds a confirmation dialog with a title, an optional message and cancel and OK buttons, where
 * either button dismisses the dialog and then reports to one shared
 * DialogInterface.OnClickListener with which = 0 for cancel and 1 for OK. The setters return this
 * so texts and listener can be chained before show(), which skips showing when the activity
 * reports itself destroyed. Only the width is set, to 50% of the display in landscape or 80% in
 * portrait; the height comes from the layout.
 */
package com.ai.fly.commopt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.fly.base.BaseActivity;
import com.ai.fly.commopt.R;
import com.ai.fly.view.CommonDialog2;

/**
 * 只有两个按钮的dialog
 */
public class TwoButtonDialog implements CommonDialog2 {

    public Dialog dialog;
    public Activity activity;
    public Button cancelButton;
    public Button okButton;
    public TextView messageView;
    public DialogInterface.OnClickListener clickListener;
    public TextView titleView;

    public TwoButtonDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.bi_dialog);
        this.activity = activity;
        dialog.setContentView(R.layout.bi_comm_lock_alert_dialog_layout);

        boolean isLandscape =
            activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = (int) (dm.widthPixels * (isLandscape ? 0.5 : 0.8));
        dialog.getWindow().setAttributes(attributes);
        // Outside taps do nothing so a button must be chosen; the back key still cancels by Dialog
        // default, and that path does not call the click listener.
        dialog.setCanceledOnTouchOutside(false);

        ImageView aboveTitle = dialog.findViewById(R.id.above_title_iv);
        ImageView belowTitle = dialog.findViewById(R.id.below_title_iv);
        titleView = dialog.findViewById(R.id.box_alert_dialog_title_tv);
        messageView = dialog.findViewById(R.id.box_alert_dialog_message_tv);
        // Lets links such as clickable spans inside the message text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // The title starts visible with the layout's text, while the message stays hidden until
        // setMessage receives non-empty text.
        titleView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        cancelButton = dialog.findViewById(R.id.box_alert_dialog_cannel_btn);
        okButton = dialog.findViewById(R.id.box_alert_dialog_ok_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setClickListener may be called any time
                // before the tap.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(dialog, 1);
                }
            }
        });
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Takes a string resource id, not text.
     */
    public TwoButtonDialog setCancelText(int sid) {
        cancelButton.setText(sid);
        return this;
    }

    public TwoButtonDialog setMessage(CharSequence sid) {

        // Null or empty text is ignored, leaving the earlier text and visibility as they were.
        if (!TextUtils.isEmpty(sid)) {
            messageView.setText(sid);
            messageView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public TwoButtonDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public TwoButtonDialog setOkText(int sid) {
        okButton.setText(sid);
        return this;
    }

    public TwoButtonDialog setTitle(int sid) {
        titleView.setText(sid);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same lifecycle guard as the other dialogs: below API 17 a non-BaseActivity is shown without
     * a destroyed check.
     */
    public void show() {
        if (Build.VERSION.SDK_INT >= 17 && activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
            dialog.show();
        } else if (Build.VERSION.SDK_INT >= 17 && activity instanceof Activity && !activity.isDestroyed()) {
            dialog.show();
        } else if (activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
            dialog.show();
        } else if (Build.VERSION.SDK_INT < 17 && activity instanceof Activity) {
            dialog.show();
        }
    }
}
