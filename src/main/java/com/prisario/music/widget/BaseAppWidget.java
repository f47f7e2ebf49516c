/*
 * Provides the shared update path for the home-screen music widgets. Each subclass builds a
 * renderer for the ids it is given and passes it to updateWidget. That method draws the current
 * track with an empty palette, but only until markUpdated has recorded that renderer class, and
 * then starts a cover load whose target holds the renderer and track. onReceive adds this
 * provider's ids to update broadcasts, such as those from sendUpdateBroadcast, before the platform
 * calls onUpdate. The record map is static, so every provider in the process shares it, keyed by
 * renderer class name.
 */
package com.prisario.music.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisario.music.entity.Music;

import app.widget.AppWidgetRenderer;
import app.widget.WidgetCoverTarget;

import app.glide.BitmapPalette;
import app.glide.ImageUtils;

import app.player4.AudioController;

import util.AppHolder;
import util.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAppWidget extends AppWidgetProvider {

    private static final String TAG = "BaseAppWidget";

    // Renderer class name -> whether that renderer has already been updated
    private static final Map updateWidgetRecords = new HashMap();


    protected void updateWidget(Context context, AppWidgetRenderer renderer) {
        Music music = AudioController.getInstance().getCurrentMusic();
        Application application = AppHolder.getInstance().getApplication();
        // When the holder has an application, that context replaces the passed one for both
        // initialize and the image load.
        if (application != null) {
            context = application;
        }
        renderer.initialize(context);
        boolean hasUpdated = Boolean.TRUE.equals(updateWidgetRecords.get(renderer.getClass().getName()));
        // Draws the track with no cover colours before the image load starts. This is skipped once
        // markUpdated has stored TRUE for this renderer's class name.
        if (!hasUpdated) {
            renderer.updateWidget(music, BitmapPalette.getEmpty());
        }
        if (Logger.enabled) {
            Log.e(TAG, renderer.getClass().getSimpleName() + " onUpdate hasUpdated:" + hasUpdated);
        }
        // The cover load starts on every call, whether or not the first draw was skipped.
        ImageUtils.loadMusicImage(context, music, new WidgetCoverTarget(renderer, music));
    }

    public static void sendUpdateBroadcast(Context context) {
        try {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Restricts the broadcast to this app's package. Any exception is logged and the
            // update is dropped.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public static void markUpdated(AppWidgetRenderer renderer) {
        String rendererClassName = renderer.getClass().getName();
        Boolean hasUpdated = Boolean.TRUE;
        // Only the first call for a class logs and stores TRUE; later calls find TRUE and do
        // nothing.
        if (!hasUpdated.equals(updateWidgetRecords.get(rendererClassName))) {
            if (Logger.enabled) {
                Log.e(TAG, renderer.getClass().getSimpleName() + " onUpdate hasUpdated:" + hasUpdated);
            }
            updateWidgetRecords.put(renderer.getClass().getName(), hasUpdated);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize refreshes only the resized instance, by calling onUpdate with a one-element id
        // array.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.enabled)
            Log.e(TAG, " onReceive:" + action);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The broadcast from sendUpdateBroadcast carries no ids, so every id bound to this
            // provider class is added here. AppWidgetProvider's onReceive only calls onUpdate when
            // the ids extra is present and non-empty.
            ComponentName componentName = new ComponentName(context, this.getClass());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(componentName));
        }
        super.onReceive(context, intent);
    }
}
