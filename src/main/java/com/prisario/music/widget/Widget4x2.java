/*
 * Renders all ids passed to onUpdate with the two-row renderer through the base class's update
 * path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.WidgetFourByTwo;

public class Widget4x2 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new WidgetFourByTwo(ids));
    }
}
