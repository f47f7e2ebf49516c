/*
 * Wraps a WebView in a frame inflated from a layout, together with a progress bar and an error
 * panel, and keeps those in step with page loading. The WebView is configured once in the
 * constructor: its chrome client drives the progress bar, while its page client swaps between the
 * page and the error panel and triggers back/forward checks. Those checks run on a main-thread
 * handler that keeps polling every 300 ms while a stack listener is set and reports only changes.
 * Callers pair pauseWebView and resumeWebView with their lifecycle and call destroyWebView last.
 */
package com.lb.library.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import listener.StackChangedListener;
import listener.WebLongClickListener;

import util.Layouts;
import util.NetworkUtils;
import util.Strings;
import util.ViewIds;

public class SimpleWebView extends FrameLayout {
    private ProgressBar progressBar;
    private View errorView;
    private TextView errorText;
    private WebView webView;
    private String loadFailedMessage;
    /**
     * When false, load errors only hide the progress bar and the page stays visible.
     */
    private boolean showErrorView = true;

    private StackChangedListener stackChangedListener;

    private WebLongClickListener webLongClickListener;

    @SuppressLint("SetJavaScriptEnabled")
    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout must contain views with all four ids looked up below, since every
        // field depends on them.
        inflate(context, Layouts.simpleWebView, this);
        progressBar = findViewById(ViewIds.webProgress);
        errorView = findViewById(ViewIds.webErrorLayout);
        errorText = findViewById(ViewIds.webErrorText);
        webView = findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        // Mixed HTTP content on HTTPS pages is blocked, while JavaScript, DOM storage and file
        // access are enabled for every page loaded here.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // 0 and 100 mark an idle or finished load, so the bar hides; for example, 45 shows
                // it filled to 45.
                if (newProgress == 0 || newProgress == 100) {
                    progressBar.setVisibility(INVISIBLE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(INVISIBLE);
                scheduleStateUpdate();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load clears an earlier error panel so the page becomes visible again.
                setErrorVisible(false);
                scheduleStateUpdate();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(INVISIBLE);
                if (showErrorView) {
                    setErrorVisible(true);
                    // A message set through setLoadFailedMessage takes precedence over the default
                    // string resource.
                    if (loadFailedMessage != null) {
                        errorText.setText(loadFailedMessage);
                    } else {
                        errorText.setText(Strings.loadFailed);
                    }
                }
                scheduleStateUpdate();
            }
        });
    }

    private void scheduleStateUpdate() {
        // Dropping the pending message first keeps at most one polling chain queued, so repeated
        // calls don't multiply the 300 ms loop.
        stateHandler.removeMessages(0);
        stateHandler.sendEmptyMessage(0);
    }

    /**
     * Both start at -1 so the first check always differs from 0 or 1 and reports the initial
     * state.
     */
    private int lastBackState = -1;
    private int lastForwardState = -1;

    private void setErrorVisible(boolean visible) {
        if (visible) {
            errorView.setVisibility(VISIBLE);
            webView.setVisibility(GONE);
        } else {
            errorView.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
        }
    }

    // Polls the back/forward state while a listener is set and reports changes
    private final Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no listener nothing is reported and no follow-up is queued, so polling stops
            // until scheduleStateUpdate runs again.
            if (stackChangedListener != null) {
                boolean canBack = webView.canGoBack(), canForward = webView.canGoForward();
                int state1 = fromBooleanState(canBack), state2 = fromBooleanState(canForward);
                // Example: after one navigation, canBack true and canForward false give 1 and 0;
                // the listener fires once, then stays quiet until either value flips.
                if (lastBackState != state1 || lastForwardState != state2) {
                    lastBackState = state1;
                    lastForwardState = state2;
                    stackChangedListener.onStackChanged(canBack, canForward);
                }
                stateHandler.sendEmptyMessageDelayed(0, 300L);
            }
        }
    };

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
        scheduleStateUpdate();
    }

    public void loadUrl(String url) {
        // Offline, a bundled asset page is loaded instead of the URL, and the progress bar is not
        // forced visible.
        if (NetworkUtils.isConnected(getContext())) {
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/prisario_not_exist.html");
        }
    }

    public void destroyWebView() {
        // Queued polls are removed first so none reach the destroyed WebView and none can re-queue
        // themselves.
        stateHandler.removeMessages(0);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    public void setLoadFailedMessage(String loadFailedMessage) {
        this.loadFailedMessage = loadFailedMessage;
    }

    private static int fromBooleanState(boolean value) {
        // Maps true to 1 and false to 0 so the states can be compared against the -1 start values.
        int i = 0;
        if (value) {
            i = 1;
        }
        return i;
    }

    /**
     * Installed on the WebView only by resumeWebView, so long clicks reach the listener only after
     * a resume; the hit-test result describes what was pressed.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (webLongClickListener != null) {
                return webLongClickListener.onWebLongClick(webView.getHitTestResult());
            }
            return false;
        }
    };

    public void setOnStackChangedListener(StackChangedListener stackChangedListener) {
        this.stackChangedListener = stackChangedListener;
    }

    public void setOnWebLongClickListener(WebLongClickListener webLongClickListener) {
        this.webLongClickListener = webLongClickListener;
    }

    public void setShowErrorView(boolean showErrorView) {
        this.showErrorView = showErrorView;
    }

    public void pauseWebView() {
        // The long-click hook is removed only when a web listener is set, mirroring resumeWebView.
        if (webLongClickListener != null) {
            webView.setOnLongClickListener(null);
        }
        webView.onPause();
        scheduleStateUpdate();
    }

    public void resumeWebView() {
        if (webLongClickListener != null) {
            // A listener set after the last resume takes effect only at the next resume.
            webView.setOnLongClickListener(longClickListener);
        }
        webView.onResume();
        scheduleStateUpdate();
    }
}
