package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.widget.WidgetClickEventReceiver;

import app.player4.AudioController;
import app.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the list of the list widget (WidgetList2) with the play queue. A row click sends the row's
 * queue index to WidgetClickEventReceiver through the widget's click template.
 */
public class WidgetMusicService extends RemoteViewsService {

    /**
     * The factory keeps this context to build every row, so it is given the application context
     * rather than the service itself.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueFactory(getApplicationContext());
    }

    /**
     * Takes a copy of the queue on every data change, so the rows never read a list that changes
     * under them.
     */
    private static final class QueueFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Raw list, so each row casts its item to Music; it is replaced, never changed, by the
         * methods below.
         */
        private List musics = new ArrayList();

        QueueFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Runs when the widget's data is reported changed; getCount and getViewAt read only
            // what this call left.
            musics = AudioController.getInstance().getMusicList(false);
        }

        @Override
        public void onDestroy() {
            // Empty again, so a count taken after destroy is 0.
            musics = new ArrayList();
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            // A position outside the list gets a blank row with no text and no click.
            if (position < 0 || position >= musics.size()) {
                return views;
            }
            Music music = (Music) musics.get(position);
            // Dark text over the light backgrounds (styles 0 and 1), light text otherwise.
            WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(6, WidgetUtils.isLightStyle(6));
            views.setTextViewText(R.id.widget_item_title, music.getTitle());
            views.setTextViewText(R.id.widget_item_artist, music.getArtist());
            views.setTextColor(R.id.widget_item_title, style.titleColor);
            views.setTextColor(R.id.widget_item_artist, style.artistColor);
            Intent fillIn = new Intent();
            // The row's queue index is the only data the click carries.
            fillIn.putExtra(WidgetClickEventReceiver.EXTRA_DATA, position);
            views.setOnClickFillInIntent(R.id.widget_item_layout, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the widget host show its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable, matching hasStableIds.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
