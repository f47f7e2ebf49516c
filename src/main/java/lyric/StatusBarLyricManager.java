/*
 * Keeps one overlay TextView in line with the saved settings and the player. Each setter writes
 * its field on the settings object, saves it under "sbar_lyric_" plus a key, then calls update,
 * which adds, lays out again or removes the window. While the window is attached the manager is
 * registered with AudioController. A song change clears the old lines and starts a LyricLoader
 * load, whose result replaces lyricText. A position change then picks the line to show. The view
 * and its layout params are built once and reused after a removal.
 */
package lyric;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import app.dialog2.PlayerCallback;
import app.lyric.LyricText;
import app.music.MusicPreferences;
import app.music.PlayerActivityIntents;
import app.player4.AudioController;
import lyrics.LyricCallback;
import lyrics.LyricLoader;
import lyrics.LyricRequest;
import permission.FloatWindowPermission;
import skin.Theme;
import util.AppHolder;
import util.Logger;
import util.ScreenUtil;
import util.SdkVersion;

/**
 * The status-bar lyric: a one-line text window over other apps (overlay permission), placed by
 * default over the status bar, showing the current lyric line or the song title. It follows the
 * player while enabled. Its settings are saved in MusicPreferences. Main thread only.
 */
public final class StatusBarLyricManager implements PlayerCallback, LyricCallback {
    /**
     * The key names after this prefix must match across the constructor, the setters and reset, or
     * a value saved by one is not read by another.
     */
    private static final String KEY = "sbar_lyric_";
    /**
     * Created on the first getInstance call.
     */
    private static StatusBarLyricManager instance;

    private final Context context;
    private final StatusBarLyricSettings settings = new StatusBarLyricSettings();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView textView;
    private LyricRequest request;
    private LyricText lyricText;

    /**
     * Reads the saved settings and, when enabled, puts the window up at once.
     */
    private StatusBarLyricManager() {
        context = AppHolder.getInstance().getContext();
        MusicPreferences prefs = MusicPreferences.getInstance();
        StatusBarLyricSettings s = settings;
        // Each read falls back to the value settings already holds from reset, so a key never
        // saved keeps its default.
        s.enabled = prefs.getBoolean(KEY + "enabled", s.enabled);
        s.clickable = prefs.getBoolean(KEY + "clickable", s.clickable);
        s.x = prefs.getFloat(KEY + "x", s.x);
        s.y = prefs.getFloat(KEY + "y", s.y);
        s.width = prefs.getFloat(KEY + "width", s.width);
        s.fontSize = prefs.getFloat(KEY + "font_size", s.fontSize);
        s.alpha = prefs.getFloat(KEY + "alpha", s.alpha);
        s.color = prefs.getInt(KEY + "color", s.color);
        s.gravity = prefs.getInt(KEY + "gravity", s.gravity);
        s.contentType = prefs.getInt(KEY + "content", s.contentType);
        // Runs after every field is read; when enabled and permitted it adds the window and
        // registers with the player.
        update();
    }

    public static StatusBarLyricManager getInstance() {
        if (instance == null) {
            instance = new StatusBarLyricManager();
        }
        return instance;
    }

    public StatusBarLyricSettings getSettings() {
        return settings;
    }

    /**
     * Each setter stores the value as given, with no clamping, so a fraction outside 0 to 1 gives
     * a width, size or offset outside the ranges used in update.
     */
    public void setEnabled(boolean enabled) {
        settings.enabled = enabled;
        MusicPreferences.getInstance().putBoolean(KEY + "enabled", enabled);
        update();
    }

    public void setClickable(boolean clickable) {
        settings.clickable = clickable;
        MusicPreferences.getInstance().putBoolean(KEY + "clickable", clickable);
        update();
    }

    public void setX(float x) {
        settings.x = x;
        MusicPreferences.getInstance().putFloat(KEY + "x", x);
        update();
    }

    public void setY(float y) {
        settings.y = y;
        MusicPreferences.getInstance().putFloat(KEY + "y", y);
        update();
    }

    public void setWidth(float width) {
        settings.width = width;
        MusicPreferences.getInstance().putFloat(KEY + "width", width);
        update();
    }

    public void setFontSize(float fontSize) {
        settings.fontSize = fontSize;
        MusicPreferences.getInstance().putFloat(KEY + "font_size", fontSize);
        update();
    }

    public void setAlpha(float alpha) {
        settings.alpha = alpha;
        MusicPreferences.getInstance().putFloat(KEY + "alpha", alpha);
        update();
    }

    public void setColor(int color) {
        settings.color = color;
        MusicPreferences.getInstance().putInt(KEY + "color", color);
        update();
    }

    public void setGravity(int gravity) {
        settings.gravity = gravity;
        MusicPreferences.getInstance().putInt(KEY + "gravity", gravity);
        update();
    }

    public void setContentType(int contentType) {
        settings.contentType = contentType;
        MusicPreferences.getInstance().putInt(KEY + "content", contentType);
        update();
        // Needed as well as update, since update only sets text when it first attaches the window,
        // and the content type decides which text is shown.
        refreshText();
    }

    /**
     * Restores the default look; whether the lyric is on is kept.
     */
    public void reset() {
        boolean enabled = settings.enabled;
        settings.reset();
        // settings.reset turns enabled off, so the saved flag is put back before update runs.
        settings.enabled = enabled;
        // The enabled key is not removed, so the saved on/off state survives a reset.
        MusicPreferences.getInstance().remove(KEY + "clickable", KEY + "x", KEY + "y", KEY + "width",
                KEY + "font_size", KEY + "alpha", KEY + "color", KEY + "gravity", KEY + "content");
        update();
        refreshText();
    }

    /**
     * Shows, lays out or removes the window to match the settings and the permission.
     */
    private void update() {
        // The permission is checked on every update, so once it is revoked the next update takes
        // the window down.
        boolean show = settings.enabled && FloatWindowPermission.hasPermission(context);
        if (!show) {
            // A null parent means the window is not attached. Leaving the listener registered
            // would keep feeding text to a hidden view; textView and layoutParams are kept for the
            // next show.
            if (textView != null && textView.getParent() != null) {
                AudioController.getInstance().removeListener(this);
                try {
                    windowManager.removeView(textView);
                } catch (Exception e) {
                    Logger.error("StatusBarLyricManager", e);
                }
            }
            return;
        }
        // Built only once; later updates change just the layout and style below.
        if (textView == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setOnClickListener(v -> v.getContext().startActivity(
                    PlayerActivityIntents.createLaunchIntent(v.getContext())));
            layoutParams = new WindowManager.LayoutParams();
            // TYPE_PHONE cannot be used for app overlays from Android O on, so the overlay type is
            // chosen there.
            layoutParams.type = SdkVersion.isAtLeastO()
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        // Width spans 20% to 100% of the screen, font size 8 to 20 sp, alpha 0.1 to 1.
        layoutParams.width = (int) (screenWidth * (0.2f + 0.8f * settings.width));
        // x is a fraction of the free space: (1080 - 648) * 0.5 = 216 px. At 0 the window touches
        // the left edge; at 1 its right edge stays on screen.
        layoutParams.x = (int) ((screenWidth - layoutParams.width) * settings.x);
        // With y at 0 the window sits at the top. There its minimum height, the status bar height,
        // covers the status bar.
        layoutParams.y = (int) ((screenHeight - ScreenUtil.getStatusBarHeight(context)) * settings.y);
        // Not focusable, so key input stays with the app below; not touchable unless clickable, so
        // taps pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | (settings.clickable ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        textView.setMinHeight(ScreenUtil.getStatusBarHeight(context));
        // The default 0.3 gives 8 + 3.6 = 11.6 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f + 12f * settings.fontSize);
        textView.setTextColor(settings.color);
        // An alpha setting of 0 still gives 0.1, so the text never goes fully invisible.
        textView.setAlpha(0.1f + 0.9f * settings.alpha);
        textView.setGravity(settings.gravity);
        textView.setClickable(settings.clickable);
        try {
            if (textView.getParent() == null) {
                windowManager.addView(textView, layoutParams);
                // Registering and then asking for the current song at once covers a song that
                // started before the window existed.
                AudioController.getInstance().addListener(this);
                onMusicChanged(AudioController.getInstance().getCurrentMusic());
            } else {
                windowManager.updateViewLayout(textView, layoutParams);
            }
        } catch (Exception e) {
            // If addView throws, the listener is not added, so the manager stays idle until the
            // next update.
            Logger.error("StatusBarLyricManager", e);
        }
    }

    /**
     * Shows the song title, or the lyric line at the player's position (empty without lyrics).
     */
    private void refreshText() {
        if (textView == null) {
            return;
        }
        // request stays null until onMusicChanged has seen a song.
        Music music = request == null ? null : request.getMusic();
        if (music == null) {
            textView.setText(null);
        } else if (settings.contentType == 1) {
            // A song "Song" by "Singer" shows "Song - Singer"; with no artist only the title
            // shows.
            textView.setText(TextUtils.isEmpty(music.getArtist())
                    ? music.getTitle() : music.getTitle() + " - " + music.getArtist());
        } else {
            // Otherwise the lyric line for the player's current position is shown.
            onPositionChanged(AudioController.getInstance().getPosition());
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Cleared before the load starts so the old song's lines never show; refreshText then
        // shows empty text until onLyricLoaded.
        lyricText = null;
        request = music == null ? null : new LyricRequest(music);
        refreshText();
        if (request != null) {
            // The loader calls onSongChanged at once, then onLyricLoaded on the main thread only
            // if isCurrentSong still holds.
            LyricLoader.load(request, this);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Returning in title mode keeps position ticks from overwriting the title.
        if (textView == null || settings.contentType == 1) {
            return;
        }
        // A negative index, as with no lyrics or a position before the first line, clears the
        // text.
        int index = lyricText == null ? -1 : lyricText.findLineIndex(position);
        textView.setText(index < 0 ? null : lyricText.getLyricLine(index).getLyricText());
    }

    @Override
    public void onSongChanged(LyricRequest song) {
    }

    @Override
    public void onLyricLoaded(LyricRequest song, LyricText lyrics) {
        // Reached only for the current request, as the loader checks isCurrentSong first.
        lyricText = lyrics;
        refreshText();
    }

    @Override
    public boolean isCarMode(Context context) {
        return false;
    }

    @Override
    public boolean isCurrentSong(LyricRequest song) {
        // Equal by song id and path, so a result for a song already left behind is dropped.
        return song.equals(request);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onDataChanged(Object obj) {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onPlayModeChanged() {
    }
}
