package app.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import app.glide.ImageUtils;
import app.theme.ColorTheme;
import app.theme.ImageSkin;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail row of the theme screen. Slot 0 is the entry that adds a picture skin; slot i
 * shows theme i - 1, so the positions handed to the listener are theme indexes (-1 for the add
 * entry). The selected theme shows a check mark.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeViewHolder> {

    /**
     * Told about taps on the thumbnails.
     */
    public interface ThemeListener {
        /**
         * position is the theme index, or negative for the add entry; smoothScroll is true when
         * the tapped thumbnail is only partly on screen.
         */
        void onThemeClick(int position, boolean smoothScroll);

        /**
         * A long press on a picture skin the user added.
         */
        void onThemeLongClick(ColorTheme colorTheme);
    }

    private final LayoutInflater inflater;
    private final ThemeListener listener;
    private final List<ColorTheme> themes = new ArrayList<>();
    /**
     * A theme index, not an adapter position; -1 means no theme is checked.
     */
    private int selectedPosition = -1;

    public ThemeListAdapter(Context context, ThemeListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setThemes(List list) {
        themes.clear();
        // The themes are copied into the adapter's own list, so later changes to list do not show.
        themes.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Checks the theme at position (a theme index; -1 checks none).
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Theme index i sits at adapter position i + 1. Only the old and new rows are rebound.
        if (old >= 0) notifyItemChanged(old + 1);
        if (position >= 0) notifyItemChanged(position + 1);
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the add entry at position 0.
        return themes.size() + 1;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.dialog_skin_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        if (position == 0) {
            // Cleared so a recycled holder keeps no theme for long presses.
            holder.theme = null;
            ImageUtils.setImageResourceSafe(holder.imageView, R.drawable.vector_add);
            ViewUtils.setHidden(holder.checkView, true);
        } else {
            holder.theme = themes.get(position - 1);
            holder.theme.applyBackground(holder.imageView);
            // position - 1 turns the adapter position back into a theme index.
            ViewUtils.setHidden(holder.checkView, position - 1 != selectedPosition);
        }
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView imageView;
        final ImageView checkView;
        ColorTheme theme;

        ThemeViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.theme_image);
            checkView = view.findViewById(R.id.theme_check);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * True when the whole thumbnail lies inside the list's visible area.
         */
        public boolean isFullyVisible() {
            Rect rect = new Rect();
            // getLocalVisibleRect is false when the row is entirely off screen. A visible width
            // smaller than the view's width means it is clipped. Only the width is compared.
            return itemView.getLocalVisibleRect(rect) && rect.width() == itemView.getWidth();
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Slot 0 gives -1 for the add entry. A thumbnail that is only partly visible asks for
            // a smooth scroll.
            listener.onThemeClick(position - 1, !isFullyVisible());
        }

        @Override
        public boolean onLongClick(View view) {
            // Only picture skins the user added can be removed; the others ignore a long press.
            if (theme instanceof ImageSkin && !theme.isNightMode()) {
                listener.onThemeLongClick(theme);
                return true;
            }
            return false;
        }
    }
}
