/*
 * Presents an upgrade prompt with an optional title and message, OK and cancel buttons, and a
 * close icon; each of the three controls dismisses the dialog first and then reports to one shared
 * DialogInterface.OnClickListener. Cancel and close both send which = 0 and OK sends 1, so a
 * listener cannot tell the two dismiss paths apart. Unlike the two-button dialog the title starts
 * hidden and there is no cancel-text setter. Width is 50% of the display in landscape or 80% in
 * portrait.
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
 * 升级提示dialog
 */
public class UpgradeDialog implements CommonDialog2 {

    public Dialog dialog;
    public Activity activity;
    public ImageView closeView;
    public Button cancelButton;
    public Button okButton;
    public TextView messageView;
    public DialogInterface.OnClickListener clickListener;
    public TextView titleView;

    public UpgradeDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.bi_dialog);
        this.activity = activity;
        dialog.setContentView(R.layout.bi_upgrade_alert_dialog_layout);

        boolean isLandscape =
            activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = (int) (dm.widthPixels * (isLandscape ? 0.5 : 0.8));
        dialog.getWindow().setAttributes(attributes);
        // Outside taps are ignored, but the back key still cancels by Dialog default without
        // calling the listener.
        dialog.setCanceledOnTouchOutside(false);

        ImageView aboveTitle = dialog.findViewById(R.id.above_title_iv);
        ImageView belowTitle = dialog.findViewById(R.id.below_title_iv);
        titleView = dialog.findViewById(R.id.box_alert_dialog_title_tv);
        messageView = dialog.findViewById(R.id.box_alert_dialog_message_tv);
        // Makes links inside the message text tappable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both texts stay hidden until setTitle or a non-empty setMessage makes them visible, so a
        // prompt without them shows no text from these two views.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        cancelButton = dialog.findViewById(R.id.box_alert_dialog_cannel_btn);
        okButton = dialog.findViewById(R.id.box_alert_dialog_ok_btn);
        closeView = dialog.findViewById(R.id.close);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The close icon behaves exactly like cancel, including the which = 0 code.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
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

    public UpgradeDialog setMessage(CharSequence sid) {

        // Null or empty text leaves the message as it was, hidden by default.
        if (!TextUtils.isEmpty(sid)) {
            messageView.setText(sid);
            messageView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public UpgradeDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Takes a string resource id; the cancel button keeps its layout text.
     */
    public UpgradeDialog setOkText(int sid) {
        okButton.setText(sid);
        return this;
    }

    public UpgradeDialog setTitle(int sid) {
        titleView.setText(sid);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= 17 && activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
            dialog.show();
        } else if (Build.VERSION.SDK_INT >= 17 && activity instanceof Activity && !activity.isDestroyed()) {
            dialog.show();
        } else if (activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
            dialog.show();
        } else if (Build.VERSION.SDK_INT < 17 && !(activity instanceof BaseActivity)) {
            dialog.show();
        }
    }
}
