package com.yy.bi.videoeditor.interfaces;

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

    /** Shows short toasts on the app's context. */
    public static final class Toaster {
        public void text(CharSequence text) {
            Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_SHORT).show();
        }

        public void show(CharSequence text) {
            text(text);
        }
    }
}
