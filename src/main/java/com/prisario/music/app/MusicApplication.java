package com.prisario.music.app;

import android.app.Application;

import app.common.AppInitializer;

import util.AppHolder;

/**
 * The application of the process: runs the app-wide setup once, before any screen, service or
 * widget of the process starts.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen, service and widget of the process starts after this, so each may rely on
        // AppHolder being set up.
        AppHolder.getInstance().init(this, new AppInitializer());
    }
}
