/*
 * Full-screen activity that shows a landing page from the param_url extra in a factory-made web
 * view. It links the page to JavaScript through a BrowserJsBridge built from the unityid and
 * uniquely_id extras and the matching BrowserCache entry. The activity listens to its own view's
 * chrome and client callbacks: page start, finish and load errors go to the bridge's tracker when
 * one exists, and progress drives the loading layer. The hardware back key is swallowed, so the
 * close image is the way out; onDestroy releases the bridge and the web view.
 */
package com.alrebex.core.interactivead.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrebex.adlibrary.web.factory.WebViewFactory;
import com.alrebex.adlibrary.web.webview.RBaseWebView;
import com.alrebex.open.R;

import internal.sdk.ad.browser.BrowserCache;
import internal.sdk.ad.browser.bridge.BrowserJsBridge;
import internal.sdk.util.EventLogger;
import internal.sdk.web.client.bridge.JsBridge;
import internal.sdk.web.client.listener.WebChromeListener;
import internal.sdk.web.client.listener.WebClientListener;

import java.util.Random;

public class RXBrowserActivity extends Activity implements WebChromeListener, WebClientListener {
    public JsBridge presenter;
    public String unityId;
    public String uniqueId;
    public RBaseWebView webView;
    public String[] requiredPermissions;
    /**
     * Limits onPageFinished to at most one tracker report per activity instance, even when the
     * view loads more pages.
     */
    public boolean pageFinishedReported = false;
    /**
     * Set the first time progress reaches 99; after that the progress layer is never shown again.
     */
    public Boolean loadComplete;

    public RXBrowserActivity() {
        unityId = "";
        uniqueId = "";
        // If any of these three permissions is missing, onCreate asks for permission.
        requiredPermissions = new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET};
        loadComplete = false;
    }

    private void closeActivity(View view) {
        finish();
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public final boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only error-level messages act here. They reveal the close image so the user can leave a
        // failing page, and they log the level, source, line and text.
        if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()) {
            ImageView back = findViewById(R.id.roulax_webview_back);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
            }
            EventLogger.log(this, "onConsoleMessage -->" + consoleMessage.messageLevel() + " " + consoleMessage.sourceId() + " " + consoleMessage.lineNumber() + " " + consoleMessage.message(), "", null);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Example: progress 40 before completion shows the layer. Progress 99 hides it and sets
        // loadComplete. A later 20 from another navigation still takes the else branch, so the
        // layer stays hidden.
        webView.setProgress(newProgress);
        // The progress bar stays until the page first reaches 99%.
        if (!loadComplete && newProgress < 99) {
            webView.showProgressLayer();
        } else {
            ImageView back = findViewById(R.id.roulax_webview_back);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
            }
            webView.hideProgressLayer();
            loadComplete = true;
        }
        if (newProgress >= 80) {
            new Random().nextInt(15);
            webView.setProgress(newProgress);
        }

    }

    @Override
    public void onLoadResource(@Nullable WebView view, @Nullable String url) {
    }

    @Override
    public void onPageFinished(@Nullable WebView view, @Nullable String url) {
        // onCreate always builds the presenter as a BrowserJsBridge, so the cast holds. The
        // tracker may be absent, and then nothing is reported.
        if (((BrowserJsBridge) presenter).getTracker() != null) {
            if (!pageFinishedReported) {
                pageFinishedReported = true;
                ((BrowserJsBridge) presenter).getTracker().reportPageFinished(url);
            }
        }
    }

    @Override
    public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
        if (((BrowserJsBridge) presenter).getTracker() != null) {
            ((BrowserJsBridge) presenter).getTracker().reportPageStarted();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
        // The callback can arrive from API 21, but errors are reported only on API 23 and above.
        if (((BrowserJsBridge) presenter).getTracker() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BrowserJsBridge) presenter).getTracker().reportLoadError(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceResponse errorResponse) {
        if (((BrowserJsBridge) presenter).getTracker() != null) {
            ((BrowserJsBridge) presenter).getTracker().reportLoadError(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An empty or missing url finishes the activity before any view or bridge is built, which
        // leaves presenter null for onDestroy.
        String url = intent.getStringExtra("param_url");
        this.unityId = intent.getStringExtra("unityid");
        this.uniqueId = intent.getStringExtra("uniquely_id");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!hasAllPermissions(requiredPermissions)) {
            // Only network state is requested, under request code 100110, which
            // onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 100110);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.roulax_activity_layout_webview);
        RelativeLayout container = findViewById(R.id.roulax_webview_container);
        // The bridge gets the BrowserCache entry keyed by the unique id, or null if there is none.
        this.presenter = new BrowserJsBridge(this, this.unityId, this.uniqueId, BrowserCache.dataMap.get(this.uniqueId));
        this.webView = WebViewFactory.create(url);
        // The listeners are attached before show(), so the progress and page events of the first
        // load reach this activity.
        this.webView.addChromeListener(this);
        this.webView.addExternalListener(this);
        this.webView.addJavascriptInterface2(this.presenter);
        container.addView(this.webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // This image is the only way to close the screen, since onKeyDown consumes the back key.
        // Console errors and full progress make it visible.
        findViewById(R.id.roulax_webview_back).setOnClickListener(view -> RXBrowserActivity.this.closeActivity(view));
        this.webView.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null presenter means onCreate returned early and created no web view, so both releases
        // are skipped.
        if (this.presenter != null) {
            ((BrowserJsBridge) this.presenter).destroy();
            WebViewFactory.destroy(webView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so neither onBackPressed nor finish runs from it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100110) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
