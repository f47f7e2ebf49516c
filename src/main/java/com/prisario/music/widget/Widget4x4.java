package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import widget.WidgetFourByFour;

/**
 * Four-by-four widget; all ids share one renderer.
 */
public class Widget4x4 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new WidgetFourByFour(ids));
    }
}
