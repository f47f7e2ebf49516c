package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.MusicSet;

import app.music.ShortcutUtil;
import util.AppHolder;

/**
 * Sends exactly one cover to ShortcutUtil, whether the load succeeds, gets cleared or fails.
 */
public class CoverTarget extends c3.c_2 {
    private final MusicSet musicSet;
    private boolean saved;

    public CoverTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void c(Object resource, d3.b_2 transition) {
        // The resource is cast to Bitmap, so this target must be used only with bitmap loads.
        saveCover((Bitmap) resource, transition);
    }

    @Override
    public void e(Drawable placeholder) {
        saveCover(null, null);
    }

    @Override
    public void i(Drawable errorDrawable) {
        saveCover(null, null);
    }

    public void saveCover(Bitmap bitmap, d3.b_2 transition) {
        // Only the first callback creates a shortcut; later calls are ignored.
        if (saved) return;
        saved = true;
        ShortcutUtil.addShortcut(AppHolder.getInstance().getContext(), musicSet, bitmap);
    }

}
