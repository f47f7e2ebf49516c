/*
 * Lists the widget styles from WidgetUiHelper and turns a tap on a row into a pin request.
 * WidgetAdapter binds each ItemSpec's label and preview, and it stores the provider class as a tag
 * on the row view. WidgetHolder listens for clicks on that row, reads the tag back and hands it to
 * addWidget. addWidget asks AppWidgetManager to pin the widget or falls back to WidgetTipsDialog.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import app.common.WidgetUiHelper;
import app.dialog3.WidgetTipsDialog;
import app.lyric.ItemSpec;
import app.music.ToolbarHelper;

import java.util.List;

/**
 * The home-screen widget chooser: a preview of each widget style; tapping one asks the launcher
 * to pin it, or, where the launcher cannot, shows how to add a widget by hand.
 */
public class ActivityWidget extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.widgets);
        ToolbarHelper.setupToolbar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The result of WidgetUiHelper.getWidgetTypes is cast unchecked, as the SuppressWarnings
        // above allows, so every element must be an ItemSpec or binding fails with a
        // ClassCastException.
        recyclerView.setAdapter(new WidgetAdapter((List<ItemSpec>) WidgetUiHelper.getWidgetTypes()));
    }

    /**
     * Asks the launcher to pin the widget; shows the how-to when it cannot.
     */
    private void addWidget(Class<?> provider) {
        // Pinning needs API 26. The code falls through to the how-to dialog below that level, and
        // also when the manager is missing, when the launcher reports no pin support, or when the
        // request returns false. For example, on API 25 a tap opens WidgetTipsDialog at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager manager = getSystemService(AppWidgetManager.class);
            if (manager != null && manager.isRequestPinAppWidgetSupported()
                    && manager.requestPinAppWidget(new ComponentName(this, provider), null, null)) {
                return;
            }
        }
        new WidgetTipsDialog().show(getSupportFragmentManager(), null);
    }

    private final class WidgetAdapter extends RecyclerView.Adapter<WidgetHolder> {
        private final List<ItemSpec> items;

        WidgetAdapter(List<ItemSpec> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public WidgetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WidgetHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WidgetHolder holder, int position) {
            ItemSpec item = items.get(position);
            // ItemSpec holds the provider class, the label and the preview image.
            holder.titleText.setText(item.getLabelRes());
            holder.previewImage.setImageResource(item.getPreviewRes());
            // The provider class travels on the row view, keyed by the title id, so the shared
            // click handler can tell which widget the row stands for without looking up its
            // position.
            holder.itemView.setTag(R.id.widget_item_title, item.getProviderClass());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private final class WidgetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final ImageView previewImage;

        WidgetHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.widget_item_title);
            previewImage = itemView.findViewById(R.id.widget_item_preview);
            // The holder itself is the listener, so each row gets one listener for its lifetime
            // and a rebind only changes the tag.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads back the class that onBindViewHolder stored under the same key.
            addWidget((Class<?>) v.getTag(R.id.widget_item_title));
        }
    }
}
