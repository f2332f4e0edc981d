/*
 * Receives the boolean result of a copy into the album. It reports a failure message with code 0,
 * or scans the file and reports success with code 1, through listener.
 */
package com.ai.fly.utils;

import android.content.Context;

import com.ai.fly.R;
import com.dralavo.commonutil.thread.ThreadUtil;

import java.io.File;

import callback.ResultListener;

class SaveToAlbumCallback implements ThreadUtil.Callback<Boolean> {

        public File file;
        public Context context;
        public ResultListener listener;

        @Override
        public void onResult(Boolean result) {

            // false means FileUtils.copyFile returned false for any reason.
            if (!result) {
                listener.onResult(0, context.getString(R.string.fu_failed_to_save_and_sd_permission));
            } else {
                // show message and scan
                FileUtils.scanMediaFile(context, file);
                listener.onResult(1, context.getString(R.string.fu_saved_to_album));
            }
        }
    }
