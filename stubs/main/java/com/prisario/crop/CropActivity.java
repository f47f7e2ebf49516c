package com.prisario.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the small replacement for the crop library, written from its callers: the screen a
 * CropRequest opens. It shows only a progress spinner while it crops off the main thread, then
 * returns RESULT_OK with the destination URI, or RESULT_CANCELED with an empty Intent when the
 * source could not be read or the result not written. The source is turned upright by its EXIF
 * orientation, cropped centred to the aspect ratio and scaled down within the max size; the
 * result is written as JPEG. Source and destination may be the same file.
 */
public class CropActivity extends Activity {
    private static final String TAG = "CropActivity";
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        FrameLayout root = new FrameLayout(this);
        root.setPadding(0, intent.getIntExtra(CropRequest.EXTRA_STATUS_BAR_HEIGHT, 0), 0, 0);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        new Thread(() -> {
            Uri output = crop(intent);
            runOnUiThread(() -> finishWith(output));
        }, TAG).start();
    }

    private void finishWith(Uri output) {
        // The user may have left with back meanwhile; that result (cancelled) stands.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (output != null) {
            setResult(RESULT_OK, new Intent().putExtra(CropRequest.EXTRA_OUTPUT_URI, output));
        } else {
            setResult(RESULT_CANCELED, new Intent());
        }
        finish();
    }

    /**
     * Crops as the intent asks and returns the written destination, or null on failure.
     */
    private Uri crop(Intent intent) {
        Uri source = intent.getParcelableExtra(CropRequest.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(CropRequest.EXTRA_OUTPUT_URI);
        if (source == null || destination == null) {
            return null;
        }
        try {
            Bitmap bitmap = decodeCropped(source, intent);
            if (bitmap == null) {
                Log.e(TAG, "cannot decode " + source);
                return null;
            }
            write(bitmap, destination);
            bitmap.recycle();
            return destination;
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.e(TAG, "crop failed: " + source, e);
            return null;
        }
    }

    private Bitmap decodeCropped(Uri source, Intent intent) throws IOException {
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int srcWidth = bounds.outWidth;
        int srcHeight = bounds.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }

        int rotation = 0;
        boolean flipped = false;
        try (InputStream in = resolver.openInputStream(source)) {
            if (in != null) {
                ExifInterface exif = new ExifInterface(in);
                rotation = exif.getRotationDegrees();
                flipped = exif.isFlipped();
            }
        } catch (IOException e) {
            // No readable orientation: the image is taken as it is stored.
        }
        boolean swap = rotation == 90 || rotation == 270;
        int uprightWidth = swap ? srcHeight : srcWidth;
        int uprightHeight = swap ? srcWidth : srcHeight;

        // The centred crop, in upright pixels of the full source.
        float cropWidth = uprightWidth;
        float cropHeight = uprightHeight;
        float ratioX = intent.getFloatExtra(CropRequest.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(CropRequest.EXTRA_ASPECT_RATIO_Y, 0f);
        if (ratioX > 0f && ratioY > 0f) {
            if (uprightWidth * ratioY > uprightHeight * ratioX) {
                cropWidth = uprightHeight * ratioX / ratioY;
            } else {
                cropHeight = uprightWidth * ratioY / ratioX;
            }
        }

        // The scale that fits the crop within the max size; never above 1.
        float scale = 1f;
        int maxWidth = intent.getIntExtra(CropRequest.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(CropRequest.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / cropWidth);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / cropHeight);
        }

        // Decode at the lowest resolution that still gives the result in full, and no larger
        // than the decode limit of the options.
        int sampleSize = 1;
        while (scale * sampleSize * 2 <= 1f) {
            sampleSize *= 2;
        }
        int maxBitmapSize = intent.getIntExtra(CropRequest.EXTRA_MAX_BITMAP_SIZE, 0);
        if (maxBitmapSize > 0) {
            while (Math.max(srcWidth, srcHeight) / sampleSize > maxBitmapSize) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            return null;
        }

        // The crop in stored (not yet upright) pixels of the decoded bitmap; being centred, it
        // only swaps its sides when the orientation turns the image a quarter.
        float factorX = (float) decoded.getWidth() / srcWidth;
        float factorY = (float) decoded.getHeight() / srcHeight;
        int width = clamp(Math.round((swap ? cropHeight : cropWidth) * factorX), decoded.getWidth());
        int height = clamp(Math.round((swap ? cropWidth : cropHeight) * factorY), decoded.getHeight());
        int x = (decoded.getWidth() - width) / 2;
        int y = (decoded.getHeight() - height) / 2;

        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        if (flipped) {
            matrix.postScale(-1f, 1f);
        }
        // From decoded pixels to result pixels; a decode limit below the result is not scaled up.
        float resultScale = scale / factorX;
        if (resultScale < 1f) {
            matrix.postScale(resultScale, resultScale);
        }
        Bitmap result = Bitmap.createBitmap(decoded, x, y, width, height, matrix, true);
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    private static int clamp(int size, int max) {
        return Math.max(1, Math.min(size, max));
    }

    private void write(Bitmap bitmap, Uri destination) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
            File parent = new File(destination.getPath()).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        // "wt" truncates, so a shorter result leaves no tail of an older file behind.
        try (OutputStream out = getContentResolver().openOutputStream(destination, "wt")) {
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }
}
