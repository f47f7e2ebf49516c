/*
 * Picks, for each widget instance, between the two-row renderer and the large one-row renderer
 * from its current size. onUpdate reads each id's options from the manager, while
 * onAppWidgetOptionsChanged uses the new options it receives. Both convert the sizes to pixels and
 * call updateWidgetLayout, which builds a renderer for that single id and hands it to the shared
 * updateWidget. Because both renderer classes can be in use at once, each class keeps its own
 * once-only first draw in the base record.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import app.widget.AppWidgetRenderer;
import app.widget.WidgetFourByOneLarge;
import app.widget.WidgetFourByTwo;

import util.ArrayUtils;
import util.DensityUtil;
import util.ScreenUtil;

public class Widget4x1Large extends BaseAppWidget {



    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        boolean isLandscape = ScreenUtil.isLandscape(context);
        // In landscape this reads the max width and min height; in portrait it reads the min width
        // and max height. The variables named min hold whichever of these applies.
        int minWidth = newOptions.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        updateWidgetLayout(context, appWidgetId, DensityUtil.dp2px(context, minWidth), DensityUtil.dp2px(context, minHeight));
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Returns early when ArrayUtils.length reports no ids, before any options are read.
        if (ArrayUtils.length(appWidgetIds) == 0) return;
        boolean isLandscape = ScreenUtil.isLandscape(context);
        // Each id is laid out separately, so instances of different sizes can get different
        // renderers in one pass.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            updateWidgetLayout(context, appWidgetId, DensityUtil.dp2px(context, minWidth), DensityUtil.dp2px(context, minHeight));
        }
    }

    /**
     * Width and height are in the units returned by DensityUtil.dp2px.
     */
    private void updateWidgetLayout(Context context, int appWidgetId, int minWidth, int minHeight) {
        AppWidgetRenderer renderer;

        // A widget tall enough for its width uses the two-row layout
        if (minHeight >= minWidth * 0.4f) {
            renderer = new WidgetFourByTwo(new int[]{appWidgetId});
        } else {
            renderer = new WidgetFourByOneLarge(new int[]{appWidgetId});
        }
        updateWidget(context, renderer);
    }
}
