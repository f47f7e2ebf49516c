/*
 * A small menu sheet for one custom image skin whose only action deletes it. The skin travels
 * through DialogDataStore under the "colorTheme" key rather than the fragment arguments:
 * newInstance stores it, createContentView reads it into the field, and onSaveInstanceState stores
 * it again so a recreated dialog can read it. Deleting removes the skin from the custom list; if
 * it was the skin in use, a background task picks the default theme and the main thread makes it
 * current before the host list reloads.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BMusicActivity;

import app.dialog2.ThemedDialogSheet;
import app.theme.ColorTheme;
import app.theme.ImageSkin;
import data.BackgroundTask;
import skin.ThemeManager;
import util.DialogDataStore;
import util.MainHandler;
import util.ObjectUtils;

public class ColorThemeDialog extends ThemedDialogSheet implements View.OnClickListener {
    private ImageSkin theme;

    public static ColorThemeDialog newInstance(ImageSkin colorTheme) {
        ColorThemeDialog colorThemeDialog = new ColorThemeDialog();
        DialogDataStore.put("colorTheme", colorTheme);
        return colorThemeDialog;
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, so the sheet closes even when no skin is held and the click does
        // nothing else.
        dismiss();
        if (theme != null) {
            final app.theme.ThemeManager manager = app.theme.ThemeManager.getInstance();
            manager.removeCustomTheme(theme);
            final ColorTheme current = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
            // With night mode on, the current theme is not compared directly; a copy made with the
            // last remembered type and a false flag is compared with the deleted skin instead.
            final ColorTheme updated = current.isNightMode() ? current.copyWithType(manager.getLastThemeType(), false) : current;
            // the deleted skin was in use: fall back to the default theme
            if (ObjectUtils.equals(theme, updated)) {
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        ColorTheme theme = (ColorTheme) manager.getDefaultTheme();
                        // Keeping night mode: the default's type is remembered as the last type,
                        // and the theme actually applied is a copy with type 99 and the flag true,
                        // matching the mapping used for the comparison.
                        if (current.isNightMode()) {
                            manager.setLastThemeType(theme.getType());
                            theme = theme.copyWithType(99, true);
                        }
                        // shouldRefresh runs here on the background thread before the theme is
                        // posted to the main thread; its result is not checked.
                        theme.shouldRefresh(((BMusicActivity) activity).getApplicationContext());
                        final ColorTheme finalTheme = theme;
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().setCurrentTheme(finalTheme);
                                // The list reloads only after the fallback theme is current, and
                                // only when the host is an ActivityTheme.
                                if (activity instanceof ActivityTheme) {
                                    ((ActivityTheme) activity).reloadList();
                                }
                            }
                        });
                    }
                });
            } else if (activity instanceof ActivityTheme) {
                ((ActivityTheme) activity).reloadList();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the skin again under the same key so createContentView can read it once the
        // dialog is recreated.
        DialogDataStore.put("colorTheme", theme);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The cast assumes an ImageSkin was stored; if the lookup yields null, theme stays null
        // and the delete click only dismisses.
        theme = (ImageSkin) DialogDataStore.get("colorTheme", true);
        View view = layoutInflater.inflate(R.layout.dialog_skin_menu, viewGroup, false);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }
}
