/*
 * Switches a list screen between its RecyclerView and an empty-state view, and shows a loading
 * progress bar taken from the RecyclerView's parent only after a one-second delay. The two views
 * are set to opposite visibilities so that only one of them shows, and setEmptyVisible chooses
 * between showEmpty and showContent. The bar may be absent, and every use of it checks for null
 * first.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import util.Logger;

/**
 * 列表状态视图 - 管理列表内容、空状态和加载进度条
 */
public class ListStateView {

    private final RecyclerView recyclerView;
    private final View contentView;
    private final TextView emptyText;
    private final ImageView emptyImage;
    private ProgressBar loadingBar;

    /**
     * 延迟显示加载进度条的任务
     */
    private final Runnable showEmptyTask = new Runnable() {
        @Override
        public void run() {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    };


    public ListStateView(RecyclerView recyclerView, View contentView) {
        this.recyclerView = recyclerView;
        this.contentView = contentView;
        this.emptyText = contentView.findViewById(R.id.empty_text);
        this.emptyImage = contentView.findViewById(R.id.empty_image);

        // 初始化加载视图
        View rootView = (View) recyclerView.getParent();
        // getParent returns null before the RecyclerView is attached, and then no loading bar is
        // looked up; the bar is only searched for among the parent's descendants.
        if (rootView != null) {
            this.loadingBar = rootView.findViewById(R.id.loading_progress_bar);
            if (loadingBar != null) {
                Drawable drawable = loadingBar.getIndeterminateDrawable();
                if (drawable != null) {
                    // SRC_ATOP with an opaque white tint recolours the spinner white while keeping
                    // its shape.
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(0xffffffff));
                }
            }
        }
    }

    public void showContent() {
        contentView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setEmptyText(int resId) {
        emptyText.setText(resId);
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            showEmpty();
        } else {
            showContent();
        }
    }

    public void setLoadingVisible(boolean visible) {
        if (Logger.enabled) {
            Log.e("mLoadingView", "setLoadingViewVisible :" + visible + " - " + loadingBar);
        }
        if (loadingBar != null) {
            // Cancelling first means repeated calls leave only one pending show. Hiding the bar
            // within one second also stops it from ever appearing.
            loadingBar.removeCallbacks(showEmptyTask);
            if (visible) {
                loadingBar.postDelayed(showEmptyTask, 1000L);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }


    public void showEmpty() {
        // 当为空的时候，显示的是空状态视图，而不是recyclerView
        contentView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
