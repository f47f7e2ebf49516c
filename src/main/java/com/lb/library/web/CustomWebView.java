/*
 * Extends WebView so that every action mode it starts, such as the text-selection toolbar, runs
 * through a wrapper callback that catches and logs exceptions from the caller's callback instead
 * of letting them escape. All four startActionMode overloads pass their callback through
 * wrapCallback before handing it to the superclass. canGoBack widens the platform answer by
 * comparing the current URL with the oldest history entry.
 */
package com.lb.library.web;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import util.Logger;
import util.ObjectUtils;

public class CustomWebView extends WebView {

    /**
     * Returns the given context unchanged; the constructor routes its context through here before
     * the superclass sees it.
     */
    public static Context wrapContext(Context context) {
        return context;
    }

    @SuppressWarnings("NullableProblems")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    /**
     * Each call builds a new wrapper, so nothing is cached between action modes.
     */
    private ActionMode.Callback wrapCallback(ActionMode.Callback callback) {
        // Plain Callbacks and Callback2 instances are both wrapped; a null callback is wrapped too.
        return new CustomActionCallback(callback);
    }

    // Also allows going back when the first history entry is not the page currently shown
    @Override
    public boolean canGoBack() {
        boolean canGoBack = super.canGoBack();
        // The history list is only consulted when the platform says no; a true from super is
        // returned as it is.
        if(!canGoBack) {
            WebBackForwardList list = copyBackForwardList();
            // An empty list leaves the answer false. Example: with one entry whose URL is a and
            // the view showing b, the result becomes true; while showing a, it stays false.
            if(list != null && list.getSize() > 0) {
                WebHistoryItem item = list.getItemAtIndex(0);
                if(item != null)
                    canGoBack = !ObjectUtils.equals(getUrl(), item.getUrl());
            }
        }
        return canGoBack;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // The type argument is passed through unchanged; only the callback is replaced.
        return super.startActionMode(wrapCallback(callback), type);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        return super.startActionModeForChild(originalView, wrapCallback(callback), type);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(wrapCallback(callback));
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        return super.startActionModeForChild(originalView, wrapCallback(callback));
    }

    // Forwards to the wrapped callback and logs any exception it throws
    private class CustomActionCallback extends ActionMode.Callback2 {

        /**
         * May be null; every forwarding method checks it before calling through.
         */
        private final ActionMode.Callback callback;

        CustomActionCallback(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (callback != null)
                try {
                    return this.callback.onActionItemClicked(mode, item);
                } catch (Exception e) {
                    Logger.error("CustomActionCallBack", e);
                    // A thrown exception still reports the click as handled, the same answer given
                    // when no callback is set.
                    return true;
                }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (callback != null)
                try {
                    return this.callback.onCreateActionMode(mode, menu);
                } catch (Exception e) {
                    Logger.error("CustomActionCallBack", e);
                    // Returning true on failure still lets the action mode be created, with
                    // whatever menu items were added before the throw.
                    return true;
                }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nothing is returned here, so a failure is only logged.
            if (callback != null)
                try {
                    this.callback.onDestroyActionMode(mode);
                } catch (Exception e) {
                    Logger.error("CustomActionCallBack", e);
                }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (callback != null)
                try {
                    return this.callback.onPrepareActionMode(mode, menu);
                } catch (Exception e) {
                    Logger.error("CustomActionCallBack", e);
                    // False tells the framework the menu was not changed, both on failure and when
                    // no callback is set.
                    return false;
                }
            return false;
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            // Only Callback2 targets supply their own content rect; a plain non-null callback gets
            // the Callback2 default, and with a null callback outRect is left untouched.
            if (callback instanceof ActionMode.Callback2)
                try {
                    ((ActionMode.Callback2) this.callback).onGetContentRect(mode, view, outRect);
                } catch (Exception e) {
                    Logger.error("CustomActionCallBack", e);
                }
            else if (callback != null)
                super.onGetContentRect(mode, view, outRect);
        }
    }
}
