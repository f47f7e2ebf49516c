package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.glide.ImageUtils;

/**
 * Loads track covers, set covers and background pictures into views through Glide. The default
 * drawable given by the caller shows while the cover loads and stays when there is none.
 */
public final class CoverLoader {
    /**
     * Glide reads a file URI with this prefix as an asset path.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private CoverLoader() {
    }

    /**
     * The track's artwork: the file chosen for it, or else the picture embedded in the audio file.
     */
    public static void loadMusicCover(ImageView view, Music music, int defaultRes) {
        Context context = view.getContext();
        // Glide.with refuses a destroyed activity, so the load is skipped.
        if (ImageUtils.isActivityDestroyed(context)) {
            return;
        }
        if (music == null) {
            ImageUtils.setImageResourceSafe(view, defaultRes);
            return;
        }
        // The track key changes when the path, title, album or artist changes, so such edits miss
        // the old cache entry.
        Glide.with(context).load(ImageUtils.getMusicCacheKey(music))
                .placeholder(defaultRes)
                .error(defaultRes)
                .centerCrop()
                .into(view);
    }

    /**
     * The set's cover: the artwork chosen for the set, or else the artwork of its first track.
     */
    public static void loadSetCover(ImageView view, MusicSet set, int defaultRes) {
        Context context = view.getContext();
        if (ImageUtils.isActivityDestroyed(context)) {
            return;
        }
        if (set == null) {
            ImageUtils.setImageResourceSafe(view, defaultRes);
            return;
        }
        Glide.with(context).load(set)
                .signature(getSetSignature(set))
                .placeholder(defaultRes)
                .error(defaultRes)
                .centerCrop()
                .into(view);
    }

    /**
     * Loads the set's cover as a square bitmap of the given side into the target; the target
     * gets onLoadFailed when the set has no cover.
     */
    public static void load(Context context, Target<Bitmap> target, MusicSet set, int size) {
        // set must not be null, because the signature reads it.
        Glide.with(context).asBitmap().load(set)
                .signature(getSetSignature(set))
                .override(size)
                .centerCrop()
                .into(target);
    }

    /**
     * A picture by path: a file path, an http(s) URL, or a path starting with "skin", which is
     * read from the app's assets. With no path the default drawable is shown.
     */
    public static void loadImage(ImageView view, String path, int defaultRes) {
        Context context = view.getContext();
        if (ImageUtils.isActivityDestroyed(context)) {
            return;
        }
        if (path == null) {
            ImageUtils.setImageResourceSafe(view, defaultRes);
            return;
        }
        String model = path.startsWith("skin") ? ASSET_PREFIX + path : path;
        Glide.with(context).load(model)
                .placeholder(defaultRes)
                .error(defaultRes)
                .centerCrop()
                .into(view);
    }

    /**
     * Sets with the same id and name are the same Glide model, so the chosen artwork tells an old
     * cached cover from a new one.
     */
    private static ObjectKey getSetSignature(MusicSet set) {
        // valueOf turns a null artwork path into "null", so all sets without chosen artwork share
        // one signature.
        return new ObjectKey(String.valueOf(set.getAlbumNetPath()));
    }
}
