package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import app.music.ToolbarHelper;
import app.theme.BitmapUtils;
import app.theme.ImageSkin;
import app.theme.ScaledBitmapDrawable;
import data.BackgroundTask;
import skin.Theme;
import skin.ThemeManager;
import util.ToastUtil;

/**
 * Edits a picture skin: the blur of the picture and the strength of the mask drawn over it, shown
 * live on a preview. Saving makes the edited skin the current theme.
 */
public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final String KEY_PATH = "path";
    private static final String KEY_BLUR = "blur";
    private static final String KEY_MASK = "mask";

    private ImageView previewView;
    private SeekBar blurSeekBar;
    private SeekBar maskSeekBar;
    private String path;
    private int maskColor;
    private Bitmap bitmap;

    /**
     * Opens the editor on the picture, blur and mask of skin.
     */
    public static void start(Activity activity, ImageSkin skin) {
        Intent intent = new Intent(activity, ActivityThemeEdit.class);
        intent.putExtra(KEY_PATH, skin.getPath());
        intent.putExtra(KEY_BLUR, skin.getSampleSize());
        intent.putExtra(KEY_MASK, skin.getMaskColor());
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.theme_edit);

        Intent intent = getIntent();
        path = intent.getStringExtra(KEY_PATH);
        if (path == null) {
            finish();
            return;
        }
        // Used when no mask came with the Intent. Its alpha sets the starting position of the mask
        // bar.
        maskColor = intent.getIntExtra(KEY_MASK, 0x33000000);

        previewView = view.findViewById(R.id.theme_edit_preview);
        blurSeekBar = view.findViewById(R.id.theme_edit_blur);
        maskSeekBar = view.findViewById(R.id.theme_edit_mask);
        blurSeekBar.setProgress(intent.getIntExtra(KEY_BLUR, 0));
        // The mask bar's progress is the mask's alpha.
        maskSeekBar.setProgress(Color.alpha(maskColor));
        blurSeekBar.setOnSeekBarChangeListener(this);
        maskSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.theme_edit_save).setOnClickListener(this);
        loadPreview();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_edit;
    }

    /**
     * Decodes the picture at the chosen blur off the main thread, then shows it.
     */
    private void loadPreview() {
        // The blur is read on the UI thread, so the task decodes at this value even if the bar
        // moves meanwhile.
        final int blur = blurSeekBar.getProgress();
        BackgroundTask.execute(() -> {
            final Bitmap loaded = BitmapUtils.loadThumbnail(path, blur);
            runOnUiThread(() -> {
                // The screen may have closed while the picture was decoding.
                if (isDestroyed()) return;
                bitmap = loaded;
                showPreview();
            });
        });
    }

    private void showPreview() {
        previewView.setImageDrawable(new ScaledBitmapDrawable(bitmap, maskColor));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == maskSeekBar) {
            // The mask keeps its colour; the bar sets its alpha.
            maskColor = (progress << 24) | (maskColor & 0x00FFFFFF);
            showPreview();
        } else if (!fromUser) {
            // A blur restored with the screen state is decoded at once.
            loadPreview();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Decoding is slow, so the blur is applied once the finger lifts.
        if (seekBar == blurSeekBar) loadPreview();
    }

    @Override
    public void onClick(View view) {
        ImageSkin skin = app.theme.ThemeManager.getInstance().createCustomTheme(path);
        Theme current = ThemeManager.getInstance().getCurrentTheme();
        // Editing the skin in use keeps its accent colour.
        if (skin.equals(current)) {
            skin = (ImageSkin) ((ImageSkin) current).copyWithType(current.getType(), false);
        }
        // The blur bar's progress is saved as the skin's sample size.
        skin.setSampleSize(blurSeekBar.getProgress());
        skin.setMaskColor(maskColor);
        final ImageSkin edited = skin;
        BackgroundTask.execute(() -> {
            // If the check fails, the theme is left unchanged and the screen stays open, showing
            // the invalid-picture message.
            if (edited.shouldRefresh(getApplicationContext())) {
                runOnUiThread(() -> {
                    ThemeManager.getInstance().setCurrentTheme(edited);
                    finish();
                });
            } else {
                ToastUtil.show(getApplicationContext(), R.string.invalid_picture);
            }
        });
    }
}
