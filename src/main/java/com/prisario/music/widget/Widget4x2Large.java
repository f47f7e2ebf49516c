/*
 * Renders all ids passed to onUpdate with the Widget4x2Large2 renderer through the base class's
 * update path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.Widget4x2Large2;

public class Widget4x2Large extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new Widget4x2Large2(ids));
    }
}
