package com.dralavo.webview;

import android.app.Activity;
import android.content.Context;

/**
 * Opens pages: in the app's web view screen, in the browser, and the privacy policy and terms of
 * use. Written in Java so that callers with nullable values and implementations with non-null
 * parameters both fit.
 */
public interface WebViewService {

    void gotoBrowser(Activity activity, String url);

    void gotoWebView(Activity activity, String title, String url);

    void toPrivacyPolicy(Context context, String defaultUrl);

    void toTermsOfUse(Context context);
}
