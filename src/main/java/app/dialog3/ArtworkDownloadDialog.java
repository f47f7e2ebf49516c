/*
 * Shows a preview of artwork loaded from a URL passed in the arguments and lets the user save it
 * to the hosting ActivityArtworkSearch. createContentView records startTime, schedules a 30-second
 * auto-dismiss and starts a Glide bitmap load into the preview. finishLoading then cancels that
 * timeout and either enables the save button or reports the failure to the activity and closes.
 * The loaded bitmap is kept in a field for saveArtwork, and both outcomes cast the context to
 * ActivityArtworkSearch, so the host must be that activity.
 */
package app.dialog3;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityArtworkSearch;

import util.DensityUtil;
import util.DrawableUtils;
import app.util.GlideErrorUtils;
import util.Logger;
import util.MainHandler;
import util.ScreenUtil;

import app.glide.ImageUtils;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import app.dialog2.ThemedDialogSheet;

import skin.Theme;

import java.util.Arrays;

public class ArtworkDownloadDialog extends ThemedDialogSheet {
    private Bitmap bitmap;
    private String imageUrl;
    private long startTime;
    private TextView saveButton;
    private ProgressBar progressBar;
    private ImageView previewView;
    private static final String TAG = "DialogArtworkDownload";
    /**
     * Held as one instance so removeCallbacks can cancel exactly the runnable posted on
     * saveButton.
     */
    private final Runnable dismissTask = this::dismiss;

    /**
     * The URL travels in the arguments under "imageUrl", read back in createContentView.
     */
    public static ArtworkDownloadDialog newInstance(String imageUrl) {
        ArtworkDownloadDialog dialog = new ArtworkDownloadDialog();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        dialog.setArguments(args);
        return dialog;
    }

    private void saveArtwork() {
        // bitmap stays null until a load succeeds; the save button is also disabled until then.
        if (bitmap != null) {
            dismiss();
            ((ActivityArtworkSearch) context).setArtwork(bitmap);
        }
    }

    private void loadPreview(String imageUrl) {
        // When the host activity is already destroyed the dialog closes instead of starting a
        // load.
        if (!ImageUtils.isActivityDestroyed(context)) {
            // The width is capped at the screen width; Integer.MIN_VALUE is the value of Glide's
            // Target.SIZE_ORIGINAL.
            Glide.with(context).asBitmap().load(imageUrl).override(ScreenUtil.getScreenWidth(context), Integer.MIN_VALUE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object obj, Target<Bitmap> target, DataSource dataSource, boolean firstResource) {
                            return onBitmapReady(resource, obj, target, dataSource, firstResource);
                        }

                        public boolean onBitmapReady(Bitmap bitmap, Object obj, Target<Bitmap> target, DataSource dataSource, boolean firstResource) {
                            ArtworkDownloadDialog.this.bitmap = bitmap;
                            finishLoading(bitmap != null);
                            // Returning false lets Glide still hand the bitmap to the
                            // BitmapImageViewTarget, so the preview is shown.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object obj, Target<Bitmap> target, boolean firstResource) {
                            if (Logger.enabled) {
                                Log.e(TAG, "loadPreviewImage Failed:" + GlideErrorUtils.getErrorMessage(e));
                            }
                            finishLoading(false);
                            return false;
                        }
                    }).into(new BitmapImageViewTarget(previewView));
            return;
        }
        dismiss();
    }

    private void finishLoading(boolean success) {
        // A failed load stays on screen for at least two seconds before closing.
        long delay = !success ? Math.max(0L, 2000L - (SystemClock.elapsedRealtime() - startTime)) : 0L;
        MainHandler.getInstance().postDelayed(() -> {
            // The 30-second timeout is no longer needed once a result exists.
            saveButton.removeCallbacks(dismissTask);
            if (success) {
                progressBar.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                return;
            }
            ((ActivityArtworkSearch) context).showLoadFailed();
            dismiss();
        }, delay);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("previewImage".equals(tag)) {
            GradientDrawable background = new GradientDrawable();
            // The translucent rounded backdrop is picked by whether the dialog is light.
            background.setColor(theme.isLightDialog() ? 218103808 : 234881023);
            background.setCornerRadius(DensityUtil.dp2px(context, 8));
            view.setBackground(background);
            return true;
        } else if ("progressBar".equals(tag)) {
            Drawable indeterminateDrawable = ((ProgressBar) view).getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                // The spinner is tinted with the theme color when it has an indeterminate
                // drawable.
                DrawableCompat.setTintList(indeterminateDrawable, ColorStateList.valueOf(theme.getThemeColor()));
            }
            return true;
        } else if ("saveButton".equals(tag)) {
            int dp48 = DensityUtil.dp2px(context, 48);
            view.setBackground(DrawableUtils.createRoundSelector(theme.getThemeColor(), 872415231, dp48));
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending auto-dismiss and the Glide request before the views go away.
        saveButton.removeCallbacks(dismissTask);
        Glide.with(context).clear(previewView);
        super.onDestroyView();
    }

    @Override
    protected float[] getCornerRadii() {
        // In Android's corner-radii layout of x/y pairs starting top-left, filling indices 0 to 3
        // rounds only the two top corners, by 16dp.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dp2px(context, 16));
        return radii;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without arguments imageUrl stays null, no load starts, and only the 30-second timeout
        // closes the dialog.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
        }
        View view = inflater.inflate(R.layout.dialog_artwork_download, null);
        previewView = view.findViewById(R.id.artwork_preview);
        saveButton = view.findViewById(R.id.artwork_save);
        progressBar = view.findViewById(R.id.artwork_progress);
        progressBar.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> saveArtwork());
        startTime = SystemClock.elapsedRealtime();
        saveButton.postDelayed(dismissTask, 30000L);
        if (imageUrl != null) {
            loadPreview(imageUrl);
        }
        return view;
    }
}
