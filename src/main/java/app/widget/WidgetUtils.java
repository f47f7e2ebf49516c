/*
 * Turns the player state and the per-widget preferences into drawables, texts and a WidgetStyle,
 * which the widget classes in this package apply to their RemoteViews. A stored background style
 * index chooses the background color, linear color and album dimming in createStyle. isLightStyle
 * reads that same index, so the two agree. The icon and text helpers read AudioController on each
 * call, so they reflect the state at the moment of the update.
 */
package app.widget;

import com.ezmusicplayer.demo.R;

import app.music.MusicPreferences;
import playmode.PlayMode;
import app.player4.AudioController;

/**
 * Widget types: 4 = 4x2 large, 5 = 4x4, 6 = list.
 */
public abstract class WidgetUtils {

    /**
     * Types 5 and 4 use large default art and any other type uses small art. The dark flag picks
     * the variant used alongside black text and icons, and type 4 has its own dark variant.
     */
    private static int getDefaultAlbumRes(int widgetType, boolean dark) {
        if (widgetType == 5) {
            if (dark) {
                return R.drawable.widget_default_album_large_w;
            }
            return R.drawable.widget_default_album_large;
        }
        if (widgetType == 4) {
            if (dark) {
                return R.drawable.widget_default_album_large_w_t;
            }
            return R.drawable.widget_default_album_large;
        }

        if (dark) {
            return R.drawable.widget_default_album_small_w;
        } else {
            return R.drawable.widget_default_album_small;
        }
    }

    public static int getLoopModeIcon() {
        PlayMode playMode = AudioController.getInstance().getPlayMode();
        // LOOP_ALL and LOOP_SINGLE get their own icons; any other loop mode shows the order icon.
        if (playMode.getLoopMode() == PlayMode.LOOP_ALL) {
            return R.drawable.widget_model_loop_all_w;
        } else if (playMode.getLoopMode() == PlayMode.LOOP_SINGLE) {
            return R.drawable.widget_model_loop_single_w;
        }
        return R.drawable.widget_model_order_w;
    }

    public static int getRandomModeIcon() {
        if (AudioController.getInstance().getPlayMode().getRandomMode() == PlayMode.RANDOM_ON) {
            return R.drawable.widget_model_random_on_w;
        }
        return R.drawable.widget_model_random_off_w;
    }

    public static String getPositionText() {
        // The queue index is zero-based, so one is added for display: index 2 in a 10-item queue
        // reads 3 / 10. An empty queue reads 0 / 0 instead of 1 / 0.
        int i = AudioController.getInstance().getQueueIndex();
        int qsize = AudioController.getInstance().getQueueSize();
        if (qsize == 0) return "0 / 0";
        return (i + 1) + " / " + qsize;
    }

    public static int getPlayIcon() {
        if (AudioController.getInstance().isPlaying()) {
            return R.drawable.widget_pause_selector;
        } else {
            return R.drawable.widget_play_selector;
        }
    }

    /**
     * When nothing is stored, type 6 defaults to 1, type 4 to 4, and any other type to 3. Each
     * type has its own key, for example preference_widget_bg_5.
     */
    private static int getBgStyle(int widgetType) {
        int defaultStyle = 3;
        if (widgetType == 6) defaultStyle = 1;
        else if (widgetType == 4) defaultStyle = 4;
        return MusicPreferences.getInstance().getInt("preference_widget_bg_" + widgetType, defaultStyle);
    }

    public static WidgetStyle createStyle(int widgetType, boolean isUseWhite) {
        WidgetStyle style = new WidgetStyle();
        int dex = getBgStyle(widgetType);
        // Index 2 has no case. It takes the default branch, as does any stored value outside 0 to
        // 4.
        switch (dex) {
            case 0:
                style.backgroundColor = 0x80FFFFFF;
                style.linearColor = 0x1a000000;
                style.albumAlpha = 0.7f;
                break;
            case 1:
                style.backgroundColor = 0xFFFFFFFF;
                style.linearColor = 0x1D000000;
                style.albumAlpha = 1f;
                break;
            case 3:
                style.backgroundColor = 0x80000000;
                style.linearColor = 0x20FFFFFF;
                style.albumAlpha = 0.7f;
                break;
            case 4:
                style.backgroundColor = 0xFF202020;
                style.linearColor = 0x1AFFFFFF;
                style.albumAlpha = 1f;
                break;
            default:
                style.backgroundColor = 0x0D000000;
                style.linearColor = 0x20FFFFFF;
                style.albumAlpha = 0.4f;
                break;
        }

        // isUseWhite true means black icons and text. dark copies that flag: WidgetList2 uses it
        // to pick the empty-list image, and getDefaultAlbumRes uses it to pick the album variant.
        style.dark = isUseWhite;
        if (isUseWhite) {
            style.iconTint = 0xff000000;
            style.titleColor = 0xff000000;
            style.artistColor = 0x80000000;
        } else {
            style.iconTint = 0xffffffff;
            style.titleColor = 0xffffffff;
            style.artistColor = 0xb3ffffff;
        }
        style.albumRes = getDefaultAlbumRes(widgetType, isUseWhite);
        return style;
    }

    public static boolean isLightStyle(int widgetType) {
        int dex = getBgStyle(widgetType);
        return dex == 0 || dex == 1;
    }

    public static void cycleBgStyle(int widgetType) {
        // Steps through 0 to 4 and wraps around, so 4 becomes 0. Index 2 is reached along the way
        // and uses createStyle's default branch.
        int newDex = (getBgStyle(widgetType) + 1) % 5;
        MusicPreferences.getInstance().putInt("preference_widget_bg_" + widgetType, newDex);
    }

    /**
     * Colors are ARGB ints passed straight to RemoteViews setters. albumAlpha is a fraction from 0
     * to 1 that callers multiply by 255, and albumRes is a drawable id used when no cover bitmap
     * is available.
     */
    public static final class WidgetStyle {
        public int backgroundColor;
        public int linearColor;
        public int iconTint;
        public int titleColor;
        public int artistColor;
        public int albumRes;
        public float albumAlpha;
        public boolean dark;
    }
}
