/*
 * Renders all ids passed to onUpdate with the Widget4x42 renderer through the base class's update
 * path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.Widget4x42;

public class Widget4x4 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new Widget4x42(ids));
    }
}
