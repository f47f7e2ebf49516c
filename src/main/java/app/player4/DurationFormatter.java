package app.player4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.music.MusicPreferences;
import data.MusicDataManager;
import manager.MediaEventBus;
import util.DateFormatUtils;
import util.IoUtils;
import util.Logger;

/**
 * Helpers of the music screens: the date shown for a song, keyword highlighting, finding a song
 * in a list, the seek step of the forward and backward buttons, picking and saving album images,
 * and gathering the songs of several sets. Durations and sizes are formatted by
 * helper.TimeFormatter.
 */
public final class DurationFormatter {
    private static final String TAG = "DurationFormatter";
    /** Folder under the shared Pictures folder that saved album images go to. */
    private static final String ALBUM_IMAGE_DIR = "AlbumArt";

    private DurationFormatter() {
    }

    /**
     * A date in milliseconds as "yyyy-MM-dd" in the default time zone.
     */
    public static String formatDate(long date) {
        return DateFormatUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * The text with every occurrence of the keyword, ignoring case, drawn in the given colour.
     * An empty keyword leaves the text as it is; a null text gives "".
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword) || keyword.length() > text.length()) {
            return text;
        }
        SpannableString spannable = null;
        int length = keyword.length();
        int index = 0;
        while (index <= text.length() - length) {
            if (text.regionMatches(true, index, keyword, 0, length)) {
                if (spannable == null) {
                    spannable = new SpannableString(text);
                }
                spannable.setSpan(new ForegroundColorSpan(color), index, index + length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index += length;
            } else {
                index++;
            }
        }
        return spannable != null ? spannable : text;
    }

    /**
     * Whether both are the same track: same id and, where both carry one, same path (a track
     * asked for by id alone, as new Music(id), matches its library entry). Two nulls are not the
     * same track.
     */
    public static boolean isSameMusic(Music first, Music second) {
        if (first == null || second == null) {
            return false;
        }
        return first.getId() == second.getId() && (first.getPath() == null || second.getPath() == null
                || TextUtils.equals(first.getPath(), second.getPath()));
    }

    /**
     * Index of the first entry of the list that is the same track as music, or -1.
     */
    public static int locate(List<?> list, Music music) {
        if (list == null || music == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof Music && isSameMusic((Music) item, music)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The string resource filled with the count, e.g. "3 songs added to the queue".
     */
    public static String formatCount(Context context, int resId, int count) {
        return context.getString(resId, count);
    }

    /**
     * How far the forward button seeks, in milliseconds; the time is set in the playback
     * settings in seconds (15 until changed).
     */
    public static int getForwardStep() {
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
    }

    /**
     * How far the backward button seeks, in milliseconds; negative.
     */
    public static int getBackwardStep() {
        return -getForwardStep();
    }

    /**
     * Lets the user choose an image from the gallery; the result comes back to the activity
     * with the request code and the image uri as its data.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No gallery: fall back to any app that offers images.
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(content, requestCode);
            } catch (ActivityNotFoundException e2) {
                Logger.error(TAG, e2);
            }
        }
    }

    /**
     * Copies a downloaded album image into the shared Pictures folder so galleries show it, and
     * returns where it was saved, or null when saving failed. Blocking; call it off the main
     * thread.
     */
    public static String saveAlbumImage(Context context, File image, boolean isGif) {
        if (image == null || !image.exists()) {
            return null;
        }
        String extension;
        String mimeType;
        if (isGif) {
            extension = ".gif";
            mimeType = "image/gif";
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getAbsolutePath(), options);
            if ("image/png".equals(options.outMimeType)) {
                extension = ".png";
                mimeType = "image/png";
            } else if ("image/webp".equals(options.outMimeType)) {
                extension = ".webp";
                mimeType = "image/webp";
            } else {
                extension = ".jpg";
                mimeType = "image/jpeg";
            }
        }
        String name = "album_" + System.currentTimeMillis() + extension;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveToMediaStore(context, image, name, mimeType);
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_IMAGE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(image);
            out = new FileOutputStream(target);
            IoUtils.copy(in, out);
        } catch (Exception e) {
            Logger.error(TAG, e);
            target.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        MediaEventBus.getInstance().notifyAdded(target.getAbsolutePath());
        return target.getAbsolutePath();
    }

    /**
     * From Android 10 shared pictures are written through the media store, which also lists
     * them at once.
     */
    private static String saveToMediaStore(Context context, File image, String name, String mimeType) {
        String relativePath = Environment.DIRECTORY_PICTURES + File.separator + ALBUM_IMAGE_DIR;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = resolver.openOutputStream(uri);
            if (out == null) {
                resolver.delete(uri, null, null);
                return null;
            }
            in = new FileInputStream(image);
            IoUtils.copy(in, out);
        } catch (Exception e) {
            Logger.error(TAG, e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, done, null, null);
        return relativePath + File.separator + name;
    }

    /**
     * The songs of the sets, set after set in each set's order. For adding to a playlist
     * (addMode) a song that is in several sets is taken once; for playing or queueing every
     * entry is kept. Runs database queries, so call it off the main thread.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean addMode) {
        List<Music> musics = new ArrayList<>();
        if (sets == null) {
            return musics;
        }
        Set<Integer> ids = addMode ? new HashSet<>() : null;
        for (MusicSet set : sets) {
            List<Music> setMusics = MusicDataManager.getInstance().getSortedMusicList(set);
            if (setMusics == null) {
                continue;
            }
            for (Music music : setMusics) {
                if (ids == null || ids.add(music.getId())) {
                    musics.add(music);
                }
            }
        }
        return musics;
    }
}
