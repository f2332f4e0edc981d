package com.yy.bi.videoeditor.interfaces;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dralavo.commonutil.system.RuntimeContext;

import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import java.io.File;
import java.util.Map;

import interceptor.InputInterceptor;
import interceptor.InterceptCallback;
import tv.athena.core.axis.Axis;

/**
 * The services that the template editor takes from the app: its toast and theme. The app sets
 * its theme with {@link #setThemeResId}.
 */
public final class AppServices {
    private static final AppServices INSTANCE = new AppServices();
    private final Toaster toaster = new Toaster();
    private int themeResId = androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar;

    /** The instance, as Kotlin callers read it ({@code AppServices.instance}). */
    public static final AppServices instance = INSTANCE;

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

    public Toaster toaster() {
        return toaster;
    }

    public Toaster getToastService() {
        return toaster;
    }

    public Toaster toastService() {
        return toaster;
    }

    public Toaster getTipsService() {
        return toaster;
    }

    /** An inflater that inflates the editor's views in the editor's theme. */
    public LayoutInflater getThemeLayoutInflater(Context context) {
        return LayoutInflater.from(new ContextThemeWrapper(context, themeResId));
    }

    /** The fragment's own inflater (child fragments of its layout go to its child manager) in the editor's theme. */
    public LayoutInflater getLayoutInflater(Fragment fragment) {
        return fragment.getLayoutInflater().cloneInContext(new ContextThemeWrapper(fragment.requireContext(), themeResId));
    }

    private IProEditorProvider proEditProvider;

    /** The pro editor (set by the app where it has one). */
    public IProEditorProvider getProEditService() {
        return proEditProvider;
    }

    public void setProEditService(IProEditorProvider provider) {
        this.proEditProvider = provider;
    }

    private static final EventTracker EVENTS = new EventTracker();

    public EventTracker getEventTracker() {
        return EVENTS;
    }

    public EventTracker getStatService() {
        return EVENTS;
    }

    public EventTracker statistics() {
        return EVENTS;
    }

    public EventTracker statService() {
        return EVENTS;
    }

    /** The editor's events, to the app's analytics. */
    public static final class EventTracker {
        public void onEvent(String key, Map<String, String> attributes) {
            analytics.Analytics.getInstance().onEvent(key, "", attributes);
        }

        public void onEvent(String key, String value) {
            analytics.Analytics.getInstance().onEvent(key, value);
        }

        public void onEvent(String key) {
            analytics.Analytics.getInstance().onEvent(key);
        }

        public void reportEvent(String key, String value) {
            analytics.Analytics.getInstance().reportEvent(key, value);
        }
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
        public void text(int resId) {
            text(RuntimeContext.getContext().getString(resId));
        }

        public void showToast(int resId) {
            text(resId);
        }

        public void text(CharSequence text) {
            Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_SHORT).show();
        }

        public void show(CharSequence text) {
            text(text);
        }

        public void showToast(CharSequence text) {
            text(text);
        }

        public void showTips(CharSequence text) {
            text(text);
        }
    }

    /** The app's media picker (its Axis service). */
    public IMediaPicker getMediaPicker() {
        return Axis.Companion.getService(IMediaPicker.class);
    }

    /** The server AI of the inputs (its Axis service); null where the app has none. */
    public ServerAPIService getServerAPIService() {
        return Axis.Companion.getService(ServerAPIService.class);
    }

    private VeStatistic statistic;

    /** The editor's statistics (the app sets its own). */
    public VeStatistic getStatistic() {
        return statistic;
    }

    public void setStatistic(VeStatistic statistic) {
        this.statistic = statistic;
    }

    /** The server style transfer of image inputs (its Axis service); null where the app has none. */
    public ServerImageService serverImageService() {
        return Axis.Companion.getService(ServerImageService.class);
    }

    private ImageServiceApi imageService = new NoImageService();

    /** The image AI (the app sets the one it has). */
    public ImageServiceApi getImageService() {
        return imageService;
    }

    public ImageServiceApi getAiService() {
        return imageService;
    }

    public ImageServiceApi faceDetector() {
        return imageService;
    }

    public void setImageService(ImageServiceApi imageService) {
        this.imageService = imageService;
    }

    /** No image AI on this device: nothing is detected or made. */
    private static final class NoImageService implements ImageServiceApi {
        @Override public boolean detectFaceAndSaveLandmarkV2(String srcPath, String landmarkPath) { return false; }
        @Override public android.graphics.Bitmap fetchSegmentMask(android.graphics.Bitmap bitmap, boolean headOnly) { return null; }
        @Override public android.graphics.Bitmap fetchCatDogMask(android.graphics.Bitmap bitmap, boolean headOnly) { return null; }
        @Override public android.graphics.Bitmap fetchHair(android.graphics.Bitmap bitmap) { return null; }
        @Override public android.graphics.Bitmap fetchSky(android.graphics.Bitmap bitmap) { return null; }
        @Override public android.graphics.Bitmap fetchClothes(android.graphics.Bitmap bitmap) { return null; }
        @Override public android.graphics.Bitmap fetchComic(android.graphics.Bitmap bitmap) { return null; }
        @Override public CartoonResult fetchCartoon(android.graphics.Bitmap bitmap) { return new CartoonResult(-1, "no image AI", null); }
        @Override public boolean hasFace(android.graphics.Bitmap bitmap) { return false; }
    }

    private InputInterceptor adHelper = new InputInterceptor() {
        @Override
        public boolean intercept(android.view.View view, InterceptCallback callback) {
            return false;
        }

        @Override
        public boolean shouldIntercept(InputBean bean) {
            return false;
        }
    };

    /** The app's ad gate of inputs (none until the app sets one). */
    public InputInterceptor getAdHelper() {
        return adHelper;
    }

    public void setAdHelper(InputInterceptor adHelper) {
        this.adHelper = adHelper;
    }

    private final AdUnlock adUnlock = new AdUnlock();

    public AdUnlock getAdUnlock() {
        return adUnlock;
    }

    public AdUnlock adUnlockService() {
        return adUnlock;
    }

    public AdUnlock adManager() {
        return adUnlock;
    }

    /** Whether an input is still locked behind its ad. */
    public final class AdUnlock {
        public boolean needsUnlock(InputBean bean) {
            return adHelper.shouldIntercept(bean);
        }

        public boolean isLocked(InputBean bean) {
            return needsUnlock(bean);
        }

        public boolean isUnlocked(InputBean bean) {
            return !needsUnlock(bean);
        }
    }

    private final PathProvider pathProvider = new PathProvider();

    public PathProvider getPathProvider() {
        return pathProvider;
    }

    /** Where the editor keeps downloaded resources (lyrics ...). */
    public static final class PathProvider {
        public File getResourceDir() {
            File dir = new File(RuntimeContext.getContext().getCacheDir(), "ve_resource");
            dir.mkdirs();
            return dir;
        }
    }

    /** The drawable that the editor's theme gives the attribute [attr]; null when it gives none. */
    public android.graphics.drawable.Drawable drawableOf(int attr) {
        Context themed = new ContextThemeWrapper(RuntimeContext.getContext(), themeResId);
        android.content.res.TypedArray a = themed.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /** Tells the user a message (as a toast). */
    public Toaster getAlertDialogHelper() {
        return toaster;
    }
}
