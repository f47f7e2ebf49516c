package listener;

import android.webkit.WebView;

/**
 * Handles a long press on a web view; returns true when it consumed the press.
 */
public interface WebLongClickListener {
    boolean onWebLongClick(WebView.HitTestResult hitTestResult);
}
