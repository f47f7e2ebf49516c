/*
 * A LockOpener kept for reflection whose openLockActivity is empty, so no lock-screen activity is
 * opened.
 */
package com.prisario.mediaplayer.reflect;

import android.content.Context;

import androidx.annotation.Keep;

import playback.LockScreenManager;

@Keep
public class VideoLockOpener implements LockScreenManager.LockOpener {

    public VideoLockOpener() {

    }

    @Override
    public void openLockActivity(Context context) {
    }
}
