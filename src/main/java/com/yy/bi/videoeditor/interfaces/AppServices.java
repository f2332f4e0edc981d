package com.yy.bi.videoeditor.interfaces;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * The services that the template editor takes from the app: its toast and theme. The app sets
 * its theme with {@link #setThemeResId}.
 */
public final class AppServices {
    private static final AppServices INSTANCE = new AppServices();
    private final Toaster toaster = new Toaster();
    private int themeResId = androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar;

    public static AppServices getInstance() {
        return INSTANCE;
    }

    public static AppServices instance() {
        return INSTANCE;
    }

    public static AppServices get() {
        return INSTANCE;
    }

    private IVeWatermark watermark;
    private boolean useSoftwareEncoder;

    /** Whether exports encode H.264 in software (the app's remote setting). */
    public boolean isUseSoftwareEncoder() {
        return useSoftwareEncoder;
    }

    public void setUseSoftwareEncoder(boolean useSoftwareEncoder) {
        this.useSoftwareEncoder = useSoftwareEncoder;
    }

    /** The app's watermark (set by the app when the editor starts). */
    public IVeWatermark watermarkService() {
        return watermark;
    }

    public IVeWatermark getWatermarkService() {
        return watermark;
    }

    public void setWatermarkService(IVeWatermark watermark) {
        this.watermark = watermark;
    }

    public int getThemeResId() {
        return themeResId;
    }

    public void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    public Toaster getToast() {
        return toaster;
    }

    public Toaster toast() {
        return toaster;
    }

    public Toaster getToastService() {
        return toaster;
    }

    public Toaster toastService() {
        return toaster;
    }

    /** An inflater that inflates the editor's views in the editor's theme. */
    public LayoutInflater getThemeLayoutInflater(Context context) {
        return LayoutInflater.from(new ContextThemeWrapper(context, themeResId));
    }

    public LayoutInflater layoutInflater(Context context) {
        return getThemeLayoutInflater(context);
    }

    public LayoutInflater getLayoutInflater(Context context) {
        return getThemeLayoutInflater(context);
    }

    public ErrorReporter getErrorReporter() {
        return ERRORS;
    }

    public ErrorReporter errorReporter() {
        return ERRORS;
    }

    public ErrorReporter getExceptionReporter() {
        return ERRORS;
    }

    public ErrorReporter getExceptionHandler() {
        return ERRORS;
    }

    private static final ErrorReporter ERRORS = new ErrorReporter();

    /** Logs the editor's unexpected errors. */
    public static final class ErrorReporter {
        public void report(Throwable e) {
            Log.e("VideoEditor", "editor error", e);
        }

        public void onException(Throwable e) {
            report(e);
        }
    }

    /** Shows short toasts on the app's context. */
    public static final class Toaster {
        public void text(CharSequence text) {
            Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_SHORT).show();
        }

        public void show(CharSequence text) {
            text(text);
        }

        public void showToast(CharSequence text) {
            text(text);
        }
    }
}
