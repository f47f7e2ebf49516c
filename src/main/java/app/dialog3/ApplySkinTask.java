/*
 * Background step of applying a skin: it calls shouldRefresh with the application context and,
 * when that returns true, posts ApplySkinCallback to the main thread; when false it only shows a
 * toast and the current theme is not changed.
 */
package app.dialog3;

import android.content.Context;

import com.ezmusicplayer.demo.R;

import app.theme.ColorTheme;
import util.MainHandler;
import util.ToastUtil;

class ApplySkinTask implements Runnable {
    final SkinDialog dialog;
    final ColorTheme colorTheme;
    final Context context;
    final boolean addToList;

    ApplySkinTask(SkinDialog dialog, ColorTheme colorTheme, Context context, boolean addToList) {
        this.dialog = dialog;
        this.colorTheme = colorTheme;
        this.context = context;
        this.addToList = addToList;
    }

    @Override
    public void run() {
        if (colorTheme.shouldRefresh(context)) {
            MainHandler.getInstance().post(new ApplySkinCallback(this));
        } else {
            ToastUtil.show(context, R.string.invalid_picture);
        }
    }
}
