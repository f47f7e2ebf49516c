/*
 * A singleton that builds, stores and restores the app's themes on top of the skin engine's base
 * manager, using the "preference_theme" PreferenceStore. loadCurrentTheme first tries a JSON entry
 * under preference_color_theme. Failing that, it rebuilds the theme from the separate keys written
 * by saveColorTheme, which also deletes that JSON entry. Custom image skins are kept only as one
 * "&&"-joined path list; each add, update or remove reloads it, edits it and writes the whole list
 * back. Night mode is entered and left by copying the current theme into another type while
 * remembering the previous type under last_theme_type.
 */
package app.theme;

import android.text.TextUtils;
import android.util.Log;

import com.ezmusicplayer.demo.R;

import app.dialog2.PlayerCallback;

import prefs.PreferenceStore;

import app.player4.AudioController;

import skin.ItemClickHandler;
import skin.Theme;

import util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ThemeManager extends skin.ThemeManager {
    /**
     * Fifteen accent values. The first, -15058, is also the accent of 16 of the 19 preset rows.
     */
    public static final int[] accentColors = new int[]{
            -15058, -9710597, -2064142,
            -7579649, -1938513, -30841,
            -13055676, -1287650, -30720,
            -5062116, -4908404, -12918359,
            -9673748, -1098656, -13528577
    };
    /**
     * Each row is {leftTopColor, rightBottomColor, accent themeColor, title string resource}. Row
     * 0 supplies the defaults for missing preferences and is drawn top-to-bottom; row 1's accent
     * is given to new custom skins.
     */
    public static final int[][] themePresets = {
            {-9166949, -13824181, -15058, R.string.theme_title_3},
            {-14540254, -14540254, -15058, R.string.theme_title_1},
            {-16569539, -12927868, -15058, R.string.theme_title_2},
            {-2197204, -4247460, -15058, R.string.theme_title_4},
            {-11272192, -6152674, -15058, R.string.theme_title_5},
            {-15711895, -12810571, -15058, R.string.theme_title_6},
            {-14126767, -6896306, -15058, R.string.theme_title_7},
            {-3651225, -684659, -15058, R.string.theme_title_8},
            {-16373404, -12680603, -15058, R.string.theme_title_9},
            {-9753486, -954465, -15058, R.string.theme_title_10},
            {-15789030, -10847320, -9710597, R.string.theme_title_11},
            {-15063461, -3256963, -2064142, R.string.theme_title_12},
            {-3254208, -1922747, -15058, R.string.theme_title_13},
            {-14335658, -6638654, -9907205, R.string.theme_title_14},
            {-16177587, -2006450, -15058, R.string.theme_title_15},
            {-16041870, -1132057, -15058, R.string.theme_title_16},
            {-9754204, -3900711, -15058, R.string.theme_title_17},
            {-5819460, -933017, -15058, R.string.theme_title_18},
            {-15314816, -12399673, -15058, R.string.theme_title_19}
    };
    private static ThemeManager instance;
    private final PreferenceStore preferences;
    private final ThemeViewStyler themeStore;

    private ThemeManager() {
        super();
        this.themeStore = new ThemeViewStyler();
        this.preferences = new PreferenceStore("preference_theme");
    }

    /**
     * Every element must be an ImageSkin, or the cast throws. Paths are joined with "&&" between
     * them, with none trailing, so two skins give "/a.jpg&&/b.jpg" and an empty list gives "".
     */
    private String joinUrls(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(((ImageSkin) list.get(i)).getPath());
            if (i != list.size() - 1) {
                sb.append("&&");
            }
        }
        return sb.toString();
    }

    /**
     * Created on first call; the second null check inside the lock stops a thread that waited on
     * the lock from building another instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list when nothing is stored, and keeps only entries that start with "/".
     * Each call builds new ImageSkin objects, so edits to the result do not persist until the list
     * is written back.
     */
    private List loadCustomThemes() {
        ArrayList themes = new ArrayList();
        String customThemeUrls = this.preferences.getString("theme_custom_urls", null);
        if (!TextUtils.isEmpty(customThemeUrls)) {
            Log.d("TAG", "loadFromCustom: " + customThemeUrls);
            for (String url : customThemeUrls.split("&&")) {
                if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
                    themes.add(buildCustomTheme(url, false));
                }
            }
        }
        return themes;
    }

    /**
     * Returns null when the entry is missing or empty, or when parsing or any of the three getInt
     * calls throws. The preset color is set to the stored accent.
     */
    private ColorTheme loadSavedColorTheme() {
        String saved = this.preferences.getString("preference_color_theme", null);
        if (Logger.enabled) {
            Log.i("ColorThemeFactory", "loadFromSharedPreference:" + saved);
        }
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        if (saved != null) {
            try {
                JSONObject json = new JSONObject(saved);
                ColorTheme colorTheme = new ColorTheme();
                colorTheme.setLeftTopColor(json.getInt("leftTopColor"));
                colorTheme.setRightBottomColor(json.getInt("rightBottomColor"));
                colorTheme.setThemeColor(json.getInt("themeColor"));
                colorTheme.setPresetColor(colorTheme.getThemeColor());
                return colorTheme;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Logger.enabled) {
            Log.i("ColorThemeFactory", "loadFromSharedPreference:default");
        }
        return null;
    }

    /**
     * One ColorTheme per preset row, in table order, each with the row's accent as both theme and
     * preset color.
     */
    private List presetThemes() {
        ArrayList themes = new ArrayList(themePresets.length);
        int index = 0;
        while (true) {
            int[][] presets = themePresets;
            if (index >= presets.length) {
                return themes;
            }
            ColorTheme colorTheme = new ColorTheme();
            colorTheme.setLeftTopColor(presets[index][0]);
            colorTheme.setRightBottomColor(presets[index][1]);
            colorTheme.setThemeColor(presets[index][2]);
            colorTheme.setPresetColor(presets[index][2]);
            colorTheme.setTitleRes(presets[index][3]);
            themes.add(colorTheme);
            index++;
        }
    }

    /**
     * The key spellings, including "left_Top_Color" and "thme_custom_path", must match exactly
     * what loadCurrentTheme reads. Removing preference_color_theme afterwards stops
     * loadCurrentTheme from returning the JSON theme ahead of these keys.
     */
    private void saveColorTheme(ColorTheme colorTheme) {
        HashMap hashMap = new HashMap();
        hashMap.put("theme_type", Integer.valueOf(colorTheme.getType()));
        hashMap.put("theme_color", Integer.valueOf(colorTheme.getThemeColor()));
        hashMap.put("theme_preset_color", Integer.valueOf(colorTheme.getEffectivePresetColor()));
        hashMap.put("left_Top_Color", Integer.valueOf(colorTheme.getLeftTopColor()));
        hashMap.put("right_bottom_color", Integer.valueOf(colorTheme.getRightBottomColor()));
        if (colorTheme instanceof ImageSkin) {
            ImageSkin imageSkin = (ImageSkin) colorTheme;
            hashMap.put("thme_custom_path", imageSkin.getPath());
            hashMap.put("theme_blur", imageSkin.getSampleSize());
            hashMap.put("theme_overlay_color", imageSkin.getMaskColor());
        }
        preferences.putAll(hashMap);
        if (preferences.contains("preference_color_theme")) {
            preferences.remove("preference_color_theme");
        }
    }

    @Override
    public ItemClickHandler getThemeStore() {
        return themeStore;
    }

    @Override
    public Theme getDefaultTheme() {
        // Starts from preset row 0, but the second setThemeColor call overrides the accent with
        // any saved theme_color.
        ColorTheme colorTheme = new ColorTheme();
        colorTheme.setLeftTopColor(themePresets[0][0]);
        colorTheme.setRightBottomColor(themePresets[0][1]);
        colorTheme.setThemeColor(themePresets[0][2]);
        colorTheme.setPresetColor(themePresets[0][2]);
        colorTheme.setTitleRes(themePresets[0][3]);
        colorTheme.setThemeColor(this.preferences.getInt("theme_color", themePresets[0][2]));
        return colorTheme;
    }

    @Override
    protected Theme loadCurrentTheme() {
        ColorTheme theme;
        ColorTheme savedColorTheme = loadSavedColorTheme();
        if (savedColorTheme != null) {
            return savedColorTheme;
        }
        // With nothing stored, the type defaults to 1, a ColorTheme built from preset row 0. For
        // example, type 2 with no saved path falls back to a ColorTheme, losing the skin fields
        // just set. Type 99 with no path keeps the NightTheme.
        int themeType = this.preferences.getInt("theme_type", 1);
        if (themeType == 99) {
            theme = new NightTheme();
        } else {
            theme = (themeType == 1) ? new ColorTheme() : new ImageSkin();
        }
        if (theme instanceof ImageSkin) {
            String path = this.preferences.getString("thme_custom_path", null);
            ImageSkin imageSkin = (ImageSkin) theme;
            imageSkin.setPath(path);
            imageSkin.setSampleSize(this.preferences.getInt("theme_blur", 0));
            imageSkin.setMaskColor(this.preferences.getInt("theme_overlay_color", 855638016));
            // A picture skin without a picture falls back to a color theme; night draws no
            // picture, so it is kept without one.
            if (TextUtils.isEmpty(path) && themeType != 99) {
                theme = new ColorTheme();
            }
        }
        theme.setLeftTopColor(this.preferences.getInt("left_Top_Color", themePresets[0][0]));
        theme.setRightBottomColor(this.preferences.getInt("right_bottom_color", themePresets[0][1]));
        theme.setThemeColor(this.preferences.getInt("theme_color", themePresets[0][2]));
        theme.setPresetColor(this.preferences.getInt("theme_preset_color", themePresets[0][2]));
        return theme;
    }

    @Override
    public void notifyThemeChanged(Theme theme) {
        // The engine restyles its registered views and tells its listeners first.
        super.notifyThemeChanged(theme);
        for (PlayerCallback playerCallback : (List<PlayerCallback>) AudioController.getInstance().getListeners()) {
            if (playerCallback != null) {
                playerCallback.applyTheme(theme);
            }
        }
        AudioController.getInstance().updateWidget();
    }

    @Override
    protected void persistTheme(Theme theme) {
        // Only ColorTheme and its subclasses are written; any other Theme passed here is not
        // stored.
        if (theme instanceof ColorTheme) {
            saveColorTheme((ColorTheme) theme);
        }
    }

    /**
     * The new skin goes to the front of the list. If the list already holds an equal skin, by the
     * skins' equals, nothing is written.
     */
    public void addCustomTheme(ImageSkin imageSkin) {
        List customThemes = loadCustomThemes();
        if (!customThemes.contains(imageSkin)) {
            customThemes.add(0, imageSkin);
            this.preferences.putString("theme_custom_urls", joinUrls(customThemes));
        }
    }

    public ImageSkin createCustomTheme(String path) {
        return buildCustomTheme(path, true);
    }

    /**
     * Sets only the path and the accent from preset row 1 as both theme and preset color.
     */
    public ImageSkin buildCustomTheme(String path, boolean isNew) {
        ImageSkin imageSkin = new ImageSkin();
        imageSkin.setPath(path);
        imageSkin.setThemeColor(themePresets[1][2]);
        imageSkin.setPresetColor(themePresets[1][2]);
        return imageSkin;
    }

    public int getLastThemeType() {
        return this.preferences.getInt("last_theme_type", 1);
    }

    /**
     * Custom skins come first, newest first, followed by the 19 presets.
     */
    public List getAllThemes() {
        ArrayList themes = new ArrayList();
        themes.addAll(loadCustomThemes());
        themes.addAll(presetThemes());
        return themes;
    }

    /**
     * The list is written back even when nothing matched.
     */
    public void removeCustomTheme(ImageSkin imageSkin) {
        List customThemes = loadCustomThemes();
        customThemes.remove(imageSkin);
        this.preferences.putString("theme_custom_urls", joinUrls(customThemes));
    }

    /**
     * The current theme must be a ColorTheme or subclass, or the cast throws. Enabling stores the
     * current type so that disabling can copy back to it; with nothing stored, it goes back to
     * type 1. Enabling while already in night mode stores 99, so a later disable yields a
     * NightTheme again.
     */
    public void setNightMode(boolean enabled) {
        ColorTheme newTheme;
        ColorTheme current = (ColorTheme) getCurrentTheme();
        if (enabled) {
            ColorTheme nightTheme = current.copyWithType(99, true);
            this.preferences.putInt("last_theme_type", current.getType());
            newTheme = nightTheme;
        } else {
            newTheme = current.copyWithType(this.preferences.getInt("last_theme_type", 1), true);
        }
        setCurrentTheme(newTheme);
    }

    public void setLastThemeType(int themeType) {
        this.preferences.putInt("last_theme_type", themeType);
    }

    /**
     * Changes the current theme object in place and stores only theme_color and use_accent_color
     * before notifying. If the theme's presetColor is 0, the effective preset is the color just
     * set, so use_accent_color comes out false.
     */
    public void setThemeColor(int color) {
        Theme currentTheme = getCurrentTheme();
        currentTheme.setThemeColor(color);
        boolean useAccentColor = color != currentTheme.getEffectivePresetColor();
        HashMap hashMap = new HashMap();
        hashMap.put("use_accent_color", Boolean.valueOf(useAccentColor));
        hashMap.put("theme_color", Integer.valueOf(color));
        this.preferences.putAll(hashMap);
        notifyThemeChanged(currentTheme);
    }

    /**
     * Only the first skin equal to oldTheme takes newTheme's path. The list is saved only when
     * such a match is found.
     */
    public void updateCustomTheme(ImageSkin oldTheme, ImageSkin newTheme) {
        List customThemes = loadCustomThemes();
        Iterator it = customThemes.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ImageSkin customTheme = (ImageSkin) it.next();
            if (customTheme.equals(oldTheme)) {
                customTheme.setPath(newTheme.path);
                this.preferences.putString("theme_custom_urls", joinUrls(customThemes));
                break;
            }
        }
    }
}
