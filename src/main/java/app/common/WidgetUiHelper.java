/*
 * Static UI helpers that tie shared screens to this app's resources. They return resource ids,
 * dimensions, colors and the main activity class, list the home-screen widget variants, place the
 * play-control fragments and open dialogs through an activity's fragment manager. Nothing is kept
 * between calls: each call reads resources or builds new objects.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.widget.Widget4x1;
import com.prisario.music.widget.Widget4x1Large;
import com.prisario.music.widget.Widget4x2;
import com.prisario.music.widget.Widget4x2Large;
import com.prisario.music.widget.Widget4x4;
import com.prisario.music.widget.WidgetList;

import app.dialog3.AlbumSortDialog2;
import app.dialog3.MusicMenuDialog;
import app.dialog3.PlaylistSortDialog;
import app.lyric.ItemSpec;
import app.music.MusicSetUtil;
import app.ui.fragment.MainControlFragment;
import app.ui.fragment.MiniControlFragment;

import skin.ColorUtils;
import skin.Theme;

import util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetUiHelper {

    /**
     * str is always appended, so a null str yields the text "null". str2 is added after one space
     * only when it is neither null nor empty: ("Song", "Live") gives "Song Live", and ("Song", "")
     * gives "Song".
     */
    public static String joinNonEmpty(String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        if (!TextUtils.isEmpty(str2)) {
            stringBuilder.append(" ");
            stringBuilder.append(str2);
        }
        return stringBuilder.toString();
    }

    public static int getListItemHeight(Context context) {
        // The list row height is read in pixels from the music_list_item_height dimension.
        return ContextUtil.getDimensionPixelSize(context, R.dimen.music_list_item_height);
    }

    public static int getAppIconResId() {
        return R.drawable.app_icon;
    }

    public static String getFeedbackEmail() {
        return "feedback@player.example";
    }

    public static Class getMainActivityClass() {
        return MainActivity.class;
    }

    /**
     * The three edit activities get 0, which as an ARGB color is fully transparent. Every other
     * activity gets the play_control_background color from its resources.
     */
    public static int getControlBackgroundColor(Activity activity, Theme theme) {
        return (!(activity instanceof ActivityEdit) && !(activity instanceof ActivityMusicSetEdit) && !(activity instanceof ActivityPlaylistEdit)) ? activity.getResources().getColor(R.color.play_control_background) : 0;
    }

    /**
     * The text color for a dark or light theme is picked by ColorUtils.
     */
    public static int getThemeColor(boolean isDark) {
        return ColorUtils.getTextColor(isDark);
    }

    /**
     * A new six-entry list is built on each call, in fixed order. The two 4x1 entries share one
     * label, as do the two 4x2 entries; they differ only in widget class and preview image.
     */
    public static List getWidgetTypes() {
        List arrayList = new ArrayList();
        arrayList.add(new ItemSpec(Widget4x1.class, R.string.widget_4x1, R.drawable.widget4x1));
        arrayList.add(new ItemSpec(Widget4x1Large.class, R.string.widget_4x1, R.drawable.widget4x1_large));
        arrayList.add(new ItemSpec(Widget4x2.class, R.string.widget_4x2, R.drawable.widget4x2));
        arrayList.add(new ItemSpec(Widget4x2Large.class, R.string.widget_4x2, R.drawable.widget4x2_large));
        arrayList.add(new ItemSpec(Widget4x4.class, R.string.widget_4x4, R.drawable.widget4x4));
        arrayList.add(new ItemSpec(WidgetList.class, R.string.widget_list, R.drawable.widget_list));
        return arrayList;
    }

    /**
     * Both replacements go into one transaction, so the main and mini controls change together.
     * Each fragment is tagged with its class's simple name so it can be found by tag later. commit
     * schedules the change instead of running it at once.
     */
    public static void replaceFragments(BaseActivity activity, int mainContainer, int miniContainer) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(mainContainer, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                .replace(miniContainer, MiniControlFragment.newInstance(), MiniControlFragment.class.getSimpleName())
                .commit();
    }

    public static void setDefaultLockImage(ImageView imageView) {
        imageView.setImageResource(R.drawable.default_lock);
    }

    public static void showMusicDialog(BaseActivity activity, List list, Music music, View view) {
        // The menu is built from a directory set that MusicSetUtil creates for this activity, plus
        // the chosen track, and is shown with no tag.
        MusicMenuDialog.newInstance(MusicSetUtil.createMusicDirectorySet(activity), music).show(activity.getSupportFragmentManager(), null);
    }

    public static void showCreateMusicSetDialog(ActivityMusicSelect activityMusicSelect, View view) {
        // Both select-screen dialogs are shown through the select activity's fragment manager with
        // a null tag.
        PlaylistSortDialog.newInstance().show(activityMusicSelect.getSupportFragmentManager(), null);
    }

    public static void showMusicSetPickDialog(ActivityMusicSelect activityMusicSelect, MusicSet musicSet, View view) {
        AlbumSortDialog2.newInstance(musicSet).show(activityMusicSelect.getSupportFragmentManager(), null);
    }

}
