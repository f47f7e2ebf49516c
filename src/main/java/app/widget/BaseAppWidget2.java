/*
 * Shared base for the home-screen widget renderers. initialize stores the Context and asks the
 * subclass's calcColumns for a column count from the screen width, and both getSpanCount and
 * getColumnCount return that same value. The protected helpers build the PendingIntents that
 * subclasses attach to widget views: broadcasts to WidgetClickEventReceiver for button taps and
 * skin changes, an activity launch for opening the player, and a service intent. initialize must
 * run before updateWidget or any helper that subclasses call with the context field, because that
 * field is null until then.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisario.music.model.player.widget.WidgetClickEventReceiver;
import com.prisario.music.service.WidgetMusicService;

import util.DialogDataStore;
import util.ScreenUtil;

import app.music.PlayerActivityIntents;

public abstract class BaseAppWidget2 implements AppWidgetRenderer {

    /**
     * Stays 0 until initialize runs, so both span and column queries return 0 before that.
     */
    protected int columnCount;
    /**
     * Every id in this array is redrawn by a single updateAppWidget call in the subclasses.
     */
    protected final int[] appWidgetIds;
    protected Context context;

    public BaseAppWidget2(int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public final int getSpanCount() {
        return columnCount;
    }

    @Override
    public final int getColumnCount() {
        return columnCount;
    }

    /**
     * Receives the width from ScreenUtil.getScreenWidth; every subclass shown here divides it by
     * 4.
     */
    protected abstract int calcColumns(int screenWidth);

    @Override
    public void initialize(Context context) {
        this.context = context;
        this.columnCount = calcColumns(ScreenUtil.getScreenWidth(context));
    }

    protected PendingIntent createActionPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        // setFlags replaces any flags the intent already had; FLAG_INCLUDE_STOPPED_PACKAGES lets
        // the broadcast reach the receiver even while the package is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is the current time in milliseconds truncated to int, so it differs
        // between calls made at different milliseconds; the action string already makes each
        // button's intent distinct.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, DialogDataStore.getPendingIntentFlags());
    }

    protected PendingIntent createActivityPendingIntent(Context context) {
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), PlayerActivityIntents.createLaunchIntent(context),
                DialogDataStore.getPendingIntentFlags());
    }

    protected Intent createServiceIntent(Context context, int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetMusicService.class);
        // The data URI is taken from the intent before the widget ids are added, so it encodes the
        // target component but not the ids.
        Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
        intent.setData(data);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        return intent;
    }

    protected PendingIntent createClickPendingIntent(Context context) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        // Unlike the other broadcast helpers, this one sets no action and no stopped-package flag,
        // and it asks DialogDataStore.getFlags to combine FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, DialogDataStore.getFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    protected PendingIntent createSkinPendingIntent(Context context, int type) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction("music_action_change_widget_skin");
        // The skin type travels in the "music_action_data" extra; the subclasses shown pass 1, 2
        // or 3, matching the style id each uses in updateWidget.
        intent.putExtra("music_action_data", type);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, DialogDataStore.getPendingIntentFlags());
    }
}
