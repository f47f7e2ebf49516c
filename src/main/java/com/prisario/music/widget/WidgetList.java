package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import widget.WidgetListRenderer;

/**
 * List widget; the given ids are drawn together by one renderer.
 */
public class WidgetList extends BaseAppWidget {

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] ids) {
        updateWidget(context, new WidgetListRenderer(ids));
    }
}
