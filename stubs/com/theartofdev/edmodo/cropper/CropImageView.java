// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo, not served; its served
// successor needs a newer AndroidX than this app's): shows the image decoded from a uri and crops
// the largest centred area of the chosen aspect ratio; no crop window is drawn or dragged.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.Executor;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    private boolean showProgressBar;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes [uri] on [executor], then shows it. */
    public void setImageUriAsync(Uri uri, Executor executor) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap decoded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap result = decoded;
            main.post(() -> {
                bitmap = result;
                setImageBitmap(result);
            });
        });
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
    }

    /** The centred crop of the shown image at the aspect ratio (the whole image without one); null before it is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
        int cw = w;
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
    }
}
