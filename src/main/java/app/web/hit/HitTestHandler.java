/*
 * Turns a WebView long press on an image or link into a URL callback. onWebLongClick ignores hits
 * with no extra data. Otherwise it asks the WebView for the focused node's href, sending a message
 * that carries the hit type and result. When the main-thread handler receives that message, image
 * and anchor types pass the hit result's extra string to LinkCallback.
 */
package app.web.hit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import listener.WebLongClickListener;

public class HitTestHandler implements WebLongClickListener {
    private final WebView webView;
    private final LinkCallback callback;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            WebView.HitTestResult result = (WebView.HitTestResult) msg.obj;
            if (msg.what == WebView.HitTestResult.IMAGE_TYPE ||
                    msg.what == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                    msg.what == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String url = result.getExtra();
                if (url != null) {
                    callback.onLinkSelected(url);
                }
            }
        }
    };

    public HitTestHandler(WebView webView, LinkCallback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public boolean onWebLongClick(WebView.HitTestResult hitTestResult) {
        // Returning false for a hit with no extra reports the long press as not handled.
        if (hitTestResult.getExtra() == null) return false;

        Message msg = handler.obtainMessage();
        msg.what = hitTestResult.getType();
        msg.obj = hitTestResult;
        webView.requestFocusNodeHref(msg);

        return true;
    }

    public interface LinkCallback {
        void onLinkSelected(String url);
    }
}
