/*
 * Renders all ids passed to onUpdate with the one-row renderer through the base class's update
 * path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.WidgetFourByOne;

public class Widget4x1 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new WidgetFourByOne(ids));
    }
}
