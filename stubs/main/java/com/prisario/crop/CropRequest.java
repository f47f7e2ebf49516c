package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A small replacement for the crop library, written from its callers. A request names the source
 * image and the file to write; start opens CropActivity, which crops the source centred to the
 * aspect ratio, scales it within the max size, writes it to the destination and returns
 * RESULT_OK with the destination, read back with getResultUri.
 */
public class CropRequest {
    static final String EXTRA_INPUT_URI = "com.prisario.crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.prisario.crop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.prisario.crop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.prisario.crop.AspectRatioY";
    static final String EXTRA_MAX_WIDTH = "com.prisario.crop.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.MaxHeight";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.MaxBitmapSize";
    static final String EXTRA_STATUS_BAR_HEIGHT = "com.prisario.crop.StatusBarHeight";

    private final Bundle extras = new Bundle();

    private CropRequest(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * A request to crop the image at source into the file at destination.
     */
    public static CropRequest create(Uri source, Uri destination) {
        return new CropRequest(source, destination);
    }

    /**
     * The width to height ratio of the crop, e.g. 1, 1 for a square. Unset or not positive keeps
     * the whole image.
     */
    public CropRequest setAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * The largest size of the result; a larger crop is scaled down to fit, a smaller one is kept.
     */
    public CropRequest setMaxSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public CropRequest setOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    /**
     * Opens the crop screen; its result comes back to activity under requestCode.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The written image from a RESULT_OK result, or null when there is none.
     */
    public static Uri getResultUri(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Further settings of the crop screen.
     */
    public static class Options {
        private final Bundle bundle = new Bundle();

        /**
         * The height of the status bar, which the crop screen keeps its content below.
         */
        public void setStatusBarHeight(int height) {
            bundle.putInt(EXTRA_STATUS_BAR_HEIGHT, height);
        }

        /**
         * The largest side, in pixels, the source is decoded at; a larger source is decoded at a
         * lower resolution to save memory.
         */
        public void setMaxSize(int size) {
            bundle.putInt(EXTRA_MAX_BITMAP_SIZE, size);
        }
    }
}
