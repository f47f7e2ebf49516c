/*
 * Bridges a Glide load to ShortcutUtil.pinShortcut for one music set: a ready resource is cast to
 * Bitmap and passed on as the icon, while a cleared or failed load passes null instead.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.music.entity.MusicSet;

import app.music.ShortcutUtil;
import util.AppHolder;

public class CoverTarget extends CustomTarget {
    private final MusicSet musicSet;
    /**
     * Set by the first saveCover call, so a clear that follows a ready resource, or any second
     * callback, does not call pinShortcut again for this target.
     */
    private boolean saved;

    public CoverTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        saveCover((Bitmap) resource, transition);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        saveCover(null, null);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        saveCover(null, null);
    }

    public void saveCover(Bitmap bitmap, Transition transition) {
        if (saved) return;
        saved = true;
        ShortcutUtil.pinShortcut(AppHolder.getInstance().getContext(), musicSet, bitmap);
    }

}
