/*
 * Shows one remotely loaded image in a dialog sized from the screen width, and turns a tap on the
 * image into a dismiss followed by an optional listener callback. Callers build it with the
 * hosting activity, may attach a listener and call loadImage, then call show(), which skips
 * showing when the activity reports itself destroyed.
 */
package com.ai.fly.commopt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ai.fly.base.BaseActivity;
import com.ai.fly.commopt.R;
import com.ai.fly.view.CommonDialog2;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.dralavo.imageloader.ImageLoader;

public class ImageDialog implements CommonDialog2 {

    public Dialog dialog;
    public Activity activity;
    public ImageView imageView;
    public DialogInterface.OnClickListener clickListener;

    public ImageDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.bi_dialog);
        this.activity = activity;
        dialog.setContentView(R.layout.bi_comm_opt_dialog_layout);

        boolean isLandscape =
            activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Half the display width in landscape, 80% in portrait; a 1080 px wide portrait screen
        // gives 864.
        attributes.width = (int) (dm.widthPixels * (isLandscape ? 0.5 : 0.8));
        // Height keeps a 340:480 width-to-height ratio, and multiplying before the integer
        // division keeps precision, so 864 * 480 / 340 = 1219.
        attributes.height = attributes.width * 480 / 340;
        dialog.getWindow().setAttributes(attributes);
        dialog.setCanceledOnTouchOutside(true);

        imageView = dialog.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the listener field is read
                // at tap time, so one set after construction still receives the event with which =
                // 1.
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

    public void loadImage(String url) {
        // Shows the default cover drawable until the image arrives, then scales it with
        // CenterInside so it fits the view without being enlarged.
        ImageLoader.with(activity).load(imageView, url, R.drawable.default_cover_bg, new CenterInside());
    }

    public ImageDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void show() {
        // Activity.isDestroyed needs API 17, so below it the BaseActivity branch or the version
        // test alone decides whether to show.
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
