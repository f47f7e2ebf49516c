/*
 * Renders all ids passed to onUpdate with the WidgetList2 renderer through the base class's update
 * path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.WidgetList2;

public class WidgetList extends BaseAppWidget {

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new WidgetList2(ids));
    }
}
