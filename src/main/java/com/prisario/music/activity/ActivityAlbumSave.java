/*
 * Shows a track's album image full screen after a shared-element transition, and saves it on
 * request. loadImage postpones the enter transition and starts a Glide load. Either result goes
 * through showLoadResult, which resumes the transition, sets loadState and enables saving. A save
 * click is gated on loadState. It downloads the image on a background executor, stores it via
 * DurationFormatter.saveAlbumImage and reports the outcome in a toast.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import executor.BackgroundExecutor;
import app.glide.ImageUtils;
import app.player4.DurationFormatter;
import app.toast.CustomToast;
import app.toast.ToastBuilder;
import app.toast.ToastPosition;
import app.toast.ToastStyle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import skin.Theme;
import skin.ThemeManager;

import util.AppHolder;
import util.DensityUtil;
import util.ExceptionUtils;
import util.Logger;
import util.ToastUtil;
import util.ViewUtils;

import java.io.File;
import java.util.Arrays;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {
    /**
     * The cache key from ImageUtils.getMusicCacheKey, used directly as the Glide model.
     */
    private String imageUrl;
    private ImageView imageView;
    /**
     * Chooses the GIF request in loadImage and is passed on to the save step.
     */
    private boolean isGif;
    private View saveButton, cancelButton;
    private ProgressBar progressBar;
    // 0: loading, 1: load failed, 2: loaded, 3: saving
    private int loadState;

    /**
     * The transition name must match the one set on imageView in initViews, or the shared-element
     * animation won't run.
     */
    public static void start(Activity context, View view, Music music) {
        Intent intent = new Intent(context, ActivityAlbumSave.class);
        intent.putExtra("KEY_IMAGE_URL", ImageUtils.getMusicCacheKey(music));
        // The transition name must match the one set on imageView in initViews, or the
        // shared-element animation won't run.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, "ActivityAlbumSave");
        context.startActivity(intent, optionsCompat.toBundle());
    }

    private void loadImage() {
        // The transition waits for the image. Both listener paths call showLoadResult, which
        // resumes it; a path that skipped that call would leave it postponed.
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        loadState = 0;
        ViewUtils.setHidden(progressBar, false);
        if (isGif) {
            Glide.with(this).asGif().load(imageUrl).placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.RESOURCE).listener(new RequestListener<GifDrawable>() {

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    showLoadResult(true);
                    // Returning false lets Glide still put the resource, or the error drawable,
                    // into imageView.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    showLoadResult(false);
                    return false;
                }
            }).into(imageView);
        } else {
            // The static branch turns off Glide's transition animation, and logs the failure when
            // logging is on.
            Glide.with(this).load(imageUrl).placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate().listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    showLoadResult(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (Logger.enabled) Log.e("ActivityAlbumSave", "onLoadFailed :" + ExceptionUtils.getStackTrace(e));
                    showLoadResult(false);
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Saving is enabled even after a failure, so a tap reaches onClick and shows the failure
     * message.
     */
    private void showLoadResult(boolean success) {
        supportStartPostponedEnterTransition();
        ViewUtils.setHidden(progressBar, true);
        loadState = success ? 2 : 1;
        saveButton.setEnabled(true);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // A plain suffix test: any key ending in the letters "gif" counts, with or without a dot.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (Logger.enabled) Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // A tap on the root, outside the other clickable views, closes the screen.
        rootView.setOnClickListener(v -> onBackPressed());
        loadImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        // Both buttons get a pill shape: a 50 dp radius, a 1.5 dp white stroke and a translucent
        // dark fill, under a faint white ripple. The ripple's mask is a round rect of the same
        // radius, so the ripple stays inside the pill. Other tags fall through to the base
        // theming.
        if ("saveButton".equals(object) || "cancelButton".equals(object)) {
            int r = DensityUtil.dp2px(this, 50);
            int width = DensityUtil.dp2px(this, 1.5f);
            GradientDrawable innerDrawable = new GradientDrawable();
            innerDrawable.setStroke(width, 0xffffffff);
            innerDrawable.setCornerRadius(r);
            innerDrawable.setColor(0x26000000);
            float[] outerF = new float[8];
            Arrays.fill(outerF, r);
            RoundRectShape roundRectShape = new RoundRectShape(outerF, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(0x1affffff), innerDrawable, shapeDrawable);
            view.setBackground(rippleDrawable);
            return true;
        }
        return super.applyTheme(theme, object, view);
    }

    @Override
    protected boolean shouldShowBanner() {
        return false;
    }

    /**
     * The progress bar and buttons are hidden first, so only the image is left during the exit.
     * finish is followed by the album_save_out animation in place of the default one.
     * super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        ViewUtils.setHidden(progressBar, true);
        ViewUtils.setHidden(saveButton, true);
        ViewUtils.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
        } else {
            // save
            if (loadState == 0 || loadState == 1) {
                if (loadState == 1) {
                    ToastUtil.show(this, R.string.album_load_failed);
                }
                return;
            }
            // Blocks a second save while one is running. The state returns to 2 when the task
            // ends, so the image can be saved again.
            if (loadState == 3) return;
            loadState = 3;
            BackgroundExecutor.getExecutor().execute(() -> {
                // isDestroyed is checked only once, before the download starts.
                if (isDestroyed()) return;
                File resource = null;
                try {
                    // submit().get() blocks the worker thread until the file is downloaded. Any
                    // exception leaves resource null, which leads to the failure message.
                    resource = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application ctx = AppHolder.getInstance().getApplication();
                // The application context is passed for the save. A null result from
                // saveAlbumImage is reported the same way as a failed download.
                String result = resource != null ? DurationFormatter.saveAlbumImage(ctx, resource, isGif) : null;
                String message = result != null ? (getString(R.string.saved_to) + " " + result) : getString(R.string.album_load_failed);
                CustomToast.show(new ToastBuilder(this).setMessage(message)
                        .setStyle(new ToastStyle().setBackgroundColor(0xff262626).setCornerRadius(DensityUtil.dp2px(this, 24)).setPadding(DensityUtil.dp2px(this, 6)))
                        .setPosition(new ToastPosition().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setYOffset(DensityUtil.dp2px(this, 92))));
                loadState = 2;
            });
        }
    }
}
