/*
 * Runs an image search in an embedded web view and turns a picked picture into a square artwork
 * file. open puts the search key and a request code into the intent, parseIntent reads them back,
 * and initViews loads the search page and routes long-presses through HitTestHandler to
 * onLinkSelected. setArtwork is public: it copies the bitmap, writes it as PNG on a background
 * task, then starts the crop on the UI thread under the stored request code. The web view is
 * paused, resumed and destroyed with the screen, and Back walks its history first.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.lb.library.web.SimpleWebView;
import com.prisario.crop.CropRequest;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog3.ArtworkDownloadDialog;
import app.glide.ImageUtils;
import app.music.ToolbarHelper;
import app.web.hit.HitTestHandler;
import data.BackgroundTask;
import util.ClickGuard;
import util.FileUtils;
import util.IoUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Searches the web for artwork: an image search for the key in a web view, where a long-press on
 * a picture opens ArtworkDownloadDialog to preview it. The saved picture goes through the square
 * crop under the request code this screen was opened with, so AlbumArtworkDialog's result
 * handling (called from this screen's onActivityResult) applies it and closes this screen.
 */
public class ActivityArtworkSearch extends BaseActivity implements HitTestHandler.LinkCallback {
    /**
     * Extra names shared by open, which writes them, and parseIntent, which reads them.
     */
    private static final String KEY_SEARCH_KEY = "KEY_SEARCH_KEY";
    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";

    private SimpleWebView webView;
    private String searchKey;
    /**
     * The code the caller passed to open; it is reused for the crop so both results come back
     * under one code. It is 0 when the intent lacks it.
     */
    private int requestCode;

    public static void open(Activity activity, String key, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra(KEY_SEARCH_KEY, key);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        // The same request code is both stored in the intent and used for this screen's own
        // result.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            searchKey = intent.getStringExtra(KEY_SEARCH_KEY);
            requestCode = intent.getIntExtra(KEY_REQUEST_CODE, 0);
        }
        // A missing key becomes an empty string, so the URL built in initViews never holds the
        // text "null".
        if (searchKey == null) {
            searchKey = "";
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_artwork);
        toolbar.setSubtitle(R.string.artwork_search_tip);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarHelper.setupToolbar(toolbar);

        webView = rootView.findViewById(R.id.artwork_web_view);
        // HitTestHandler reports the picture under a long-press back to this screen through
        // onLinkSelected.
        webView.setOnWebLongClickListener(new HitTestHandler(webView.getWebView(), this));
        // Uri.encode escapes spaces and '&', so the key stays one query value; for example "a b&c"
        // is sent as "a%20b%26c".
        webView.loadUrl("https://www.google.com/search?tbm=isch&q=" + Uri.encode(searchKey));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artwork_search;
    }

    @Override
    public void onLinkSelected(String url) {
        if (ClickGuard.isAllowed()) {
            ArtworkDownloadDialog.newInstance(url).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Saves the chosen picture to a new artwork file and sends it through the square crop, which
     * writes the result over it.
     */
    public void setArtwork(Bitmap bitmap) {
        // Glide takes its bitmap back once the preview sheet is gone, so a copy is saved.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Bitmap.copy returns null when it cannot make the copy, which is shown as a load failure.
        if (copy == null) {
            showLoadFailed();
            return;
        }
        // The file is chosen on the UI thread but only written on the background task.
        final File file = ImageUtils.createMediaFile(false);
        BackgroundTask.execute(() -> {
            final boolean saved = save(copy, file);
            // Only the background task uses the copy, so it is recycled there once the write is
            // done, whether or not it worked.
            copy.recycle();
            if (!saved) {
                // A failed write removes the file, so no partial artwork file is left behind.
                FileUtils.delete(file);
            }
            runOnUiThread(() -> {
                // The screen may close while the file is written; nothing is started on a
                // destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                if (!saved) {
                    showLoadFailed();
                    return;
                }
                // The crop output is capped at screen width on both sides, e.g. 1080 x 1080 on a
                // 1080-pixel-wide screen.
                int width = ScreenUtil.getScreenWidth(this);
                CropRequest.Options options = new CropRequest.Options();
                options.setStatusBarHeight(ScreenUtil.getStatusBarHeight(this));
                Uri uri = Uri.fromFile(file);
                // Input and output are the same URI, so the cropped square overwrites the PNG just
                // saved.
                CropRequest.create(uri, uri)
                        .setAspectRatio(1, 1)
                        .setMaxSize(width, width)
                        .setOptions(options)
                        .start(this, requestCode);
            });
        });
    }

    public void showLoadFailed() {
        ToastUtil.show(this, R.string.album_load_failed);
    }

    private static boolean save(Bitmap bitmap, File file) {
        if (!FileUtils.createFile(file.getAbsolutePath(), true)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value is ignored; compress returns false when
            // encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // out is still null when the stream could not be opened; closing runs on every path.
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited in the web view and leaves the screen only at
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is only assigned in initViews, so the check covers a screen destroyed before
        // that ran.
        if (webView != null) {
            webView.destroyWebView();
        }
    }
}
