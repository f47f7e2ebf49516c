package common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.db.MediaDao;
import app.storage.VideoPlayUtils;
import util.DensityUtil;
import util.Logger;
import util.ScreenUtil;

/**
 * Helpers of the video screens: sizes of media lists, the play list of one video, the grid
 * thumbnail size, whether private (hidden) videos are offered, and setup of name fields.
 */
public final class ImageUtil {
    /** Longest file name most file systems accept. */
    private static final int MAX_NAME_LENGTH = 255;
    /** Characters a file or folder name must not contain. */
    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

    private ImageUtil() {
    }

    /**
     * Sum of the sizes of the items in bytes; a null list gives 0.
     */
    public static long getTotalSize(List<MediaItem> items) {
        long total = 0;
        if (items != null) {
            for (MediaItem item : items) {
                total += item.getSize();
            }
        }
        return total;
    }

    /**
     * The videos to play when the given one is resumed: the videos of its folder in list order,
     * or just the video itself when the folder gives none. Runs a database query, so call it off
     * the main thread.
     */
    public static List<MediaItem> getPlayList(MediaItem item) {
        List<MediaItem> items = MediaDao.getSetItems(1, new MediaSet(item.getId()), true);
        // contains relies on MediaItem.equals. A result that lacks the item falls back to a list
        // of the item alone.
        if (items == null || !items.contains(item)) {
            items = new ArrayList<>(1);
            items.add(item);
        }
        return items;
    }

    /**
     * How many videos of the set count as recently added. Runs a database query.
     */
    public static int getNewCount(MediaSet mediaSet) {
        List<MediaItem> items = MediaDao.getSetItems(1, mediaSet, false);
        int count = 0;
        if (items != null) {
            for (MediaItem item : items) {
                if (VideoPlayUtils.isRecentlyAdded(item)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Width and height in pixels of a thumbnail laid out like a grid cell: the screen width
     * shared by 3 columns on tablets or in landscape and 2 otherwise, with 8dp gaps, in the
     * 134:100 shape of the list thumbnails.
     */
    public static int[] getGridImageSize(Context context) {
        int spanCount = ScreenUtil.isTablet(context) || ScreenUtil.isLandscape(context) ? 3 : 2;
        int gap = DensityUtil.dp2px(context, 8f);
        // For example, a 1080px screen at density 3 gives gaps of 24px. With 2 columns the width
        // is (1080 − 72) / 2 = 504 and the height 504 × 100 / 134 = 376, with integer division
        // rounding down.
        int width = (ScreenUtil.getScreenWidth(context) - gap * (spanCount + 1)) / spanCount;
        return new int[]{width, width * 100 / 134};
    }

    /**
     * Private videos need files to be moved by path, which only works below Android 10 or with
     * legacy external storage.
     */
    public static boolean isPrivateVideoEnabled() {
        // isExternalStorageLegacy exists only from Android 10 on. The version check before it
        // keeps it from being called on older systems.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    /**
     * Makes the field take a file or folder name: characters a name must not contain are dropped
     * as they are typed or pasted, and the length is limited. Other filters already set on the
     * field are kept. The context is not needed for this and may be null.
     */
    public static void prepareEditText(EditText editText, Context context) {
        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // kept stays null until the first invalid character. It then takes the valid
                // prefix and appends each later valid character, so "a/b" becomes "ab". Input made
                // only of invalid characters becomes an empty string.
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    boolean invalid = INVALID_NAME_CHARS.indexOf(c) >= 0 || c == '\n' || c == '\r';
                    if (invalid && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (!invalid && kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the input unchanged
                return kept;
            }
        };
        InputFilter[] old = editText.getFilters();
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : old) {
            // Earlier length filters are dropped so that only the name length applies.
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        // Filters run in array order. The length is therefore counted after invalid characters are
        // removed.
        filters.add(nameFilter);
        filters.add(new InputFilter.LengthFilter(MAX_NAME_LENGTH));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Draws the text cursor of the field in the given colour.
     */
    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The cursor is 2dp wide and as tall as the text size.
            cursor.setSize(DensityUtil.dp2px(editText.getContext(), 2f), (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
            return;
        }
        // Before Android 10 the cursor drawable is only reachable through the hidden fields of
        // TextView and its Editor.
        try {
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            int resId = resField.getInt(editText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            // A resource id of 0 means the field uses no cursor drawable of its own, and it is
            // left as it is.
            if (resId == 0 || editor == null) {
                return;
            }
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), resId);
            if (drawable == null) {
                return;
            }
            // mutate keeps the colour filter from changing the drawable shared with other fields.
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The editor's field changed by version: a single drawable from Android 9 on, and
            // before that an array of two.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Field cursorField = editor.getClass().getDeclaredField("mDrawableForCursor");
                cursorField.setAccessible(true);
                cursorField.set(editor, drawable);
            } else {
                Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
                cursorField.setAccessible(true);
                cursorField.set(editor, new Drawable[]{drawable, drawable});
            }
        } catch (Exception e) {
            // Any reflection failure is only logged, and the cursor keeps its colour.
            Logger.error("ImageUtil", e);
        }
    }
}
