/*
 * Helpers for loading images of music items. They skip work once the owning activity is destroyed,
 * start Glide loads keyed by track, swap a view's image so that a pending load cannot overwrite
 * it, and read the state of a view's Glide request. Others round view corners and copy picked
 * content into app storage under timestamp names. The key built by getMusicCacheKey is the model
 * that loadMusicImage passes to Glide.
 */
package app.glide;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import util.FileUtils;
import util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import util.MusicFileChecker;

public abstract class ImageUtils {


    public static boolean isActivityDestroyed(Context context) {
        // Only BaseActivity contexts are checked; an application context or any other context
        // counts as alive.
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    public static void loadMusicImage(Context context, Music music, Target target) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Asks for a BitmapPalette result rather than a Drawable, centre-cropped, so the target
        // receives the bitmap together with its palette.
        GlideRequests.with(context).as(BitmapPalette.class)
                .load(ImageUtils.getMusicCacheKey(music))
                .centerCrop()
                .into(target);
    }

    public static void setImageDrawableSafe(ImageView imageView, Drawable drawable) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Clearing first cancels any load still bound to the view, so that load cannot later
        // replace the drawable set next.
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageDrawable(drawable);
    }


    public static void setImageResourceSafe(ImageView imageView, int resId) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageResource(resId);
    }


    public static boolean hasPendingRequest(ImageView imageView) {
        // Returns true only when the view's Glide tag holds a Request that is still running.
        Object object = imageView.getTag(R.id.glide_custom_view_target_tag);
        if (object instanceof Request) {
            return ((Request) object).isRunning();
        }
        return false;
    }

    /**
     * True when the view's Glide request has finished and delivered its image; a placeholder or
     * error drawable does not count.
     */
    public static boolean hasImage(ImageView imageView) {
        Object object = imageView.getTag(R.id.glide_custom_view_target_tag);
        if (object instanceof Request) {
            return ((Request) object).isComplete();
        }
        return false;
    }

    /**
     * Clips the view, with whatever it draws, to a rectangle with corners of the given radius in
     * pixels.
     */
    public static void setCornerRadius(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read from the view each time the outline is requested, so the
                // rounding follows later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }


    public static File createMediaFile(boolean isGif) {
        // Millisecond timestamp as the file name, so two calls in the same millisecond give the
        // same file.
        String photoName = String.valueOf(System.currentTimeMillis());
        if (isGif) {
            photoName += "_gif";
        }
        return new File(MusicFileChecker.getMediaDir(), photoName);
    }


    public static String getMusicCacheKey(Music music) {
        // When artwork is set, it is the key itself, so tracks with the same artwork share cache
        // entries.
        if (!TextUtils.isEmpty(music.getArtwork())) {
            return music.getArtwork();
        }
        return "audio://" + "[" + music.getPath() + "];"
                + "[" + music.getTitle() + "];"
                + "[" + music.getAlbum() + "];"
                + "[" + music.getArtist() + "];";
    }

    public static File createImageFile() {
        String photoName = String.valueOf(System.currentTimeMillis());
        return new File(MusicFileChecker.getImageDir(), photoName);
    }


    /**
     * Copies the content behind uri into a new timestamp-named file in the image directory and
     * returns its absolute path, or null if opening, creating or copying fails.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            File file = createImageFile();
            FileUtils.createFile(file.getAbsolutePath(), true);
            outputStream = new FileOutputStream(file);
            IoUtils.copy(inputStream, outputStream);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on success and on failure alike; either one is still null if
            // an earlier step threw.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }
}
