/*
 * Lists preset accent colors as round swatches, followed by one extra item for a custom color.
 * selectedPosition drives the check marks: a preset index marks that swatch, and -1 marks the
 * custom item instead. Tapping a swatch records its position, rebinds the whole list and reports
 * the color to the listener. Tapping the custom item only calls onCustomColorClick and leaves the
 * selection unchanged.
 */
package app.list;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import util.ArrayUtils;
import util.ViewUtils;

public class AccentColorAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no preset is selected, which shows the custom item as chosen.
     */
    private int selectedPosition = -1;
    private AccentColorListener listener;
    private final int[] colors;
    private final LayoutInflater inflater;


    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(AccentColorListener accentColorListener) {
        this.listener = accentColorListener;
    }

    public void setSelectedColor(int accentColor) {
        // If the color is not among the presets and indexOf yields -1, the custom item becomes the
        // selected one.
        this.selectedPosition = ArrayUtils.indexOf(colors, accentColor);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One slot beyond the presets holds the custom item: with 5 colors the count is 6 and
        // position 5 is custom.
        return colors.length + 1;
    }

    // The last item is the custom color entry.
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            // Presets fall through to the base type 0, so 0x2 is the only other view type, and
            // onCreateViewHolder and onBindViewHolder branch on it.
            return 0x2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0x2) {
            ((CustomColorHolder) holder).setSelectedState(selectedPosition == -1);
        } else {
            ((AccentColorHolder) holder).bind(colors[position], selectedPosition == position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0x2) {
            // Both holder types inflate the same item layout; they differ only in how they draw
            // and react to clicks.
            return new CustomColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        }
        return new AccentColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }

    public interface AccentColorListener {
        void onColorSelected(int color);

        void onCustomColorClick();
    }

    private final class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView colorImage;
        private final ImageView selectImage;

        public CustomColorHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.accent_color_image);
            selectImage = itemView.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            drawable.setShape(GradientDrawable.OVAL);
            // The first and last stops are the same color, so the sweep closes without a visible
            // seam.
            drawable.setColors(new int[]{0xfffb0cef, 0xfffed61a, 0xff28fe14, 0xff06fbf1, 0xff5891fe, 0xfffc11e8, 0xfffb0cef});
            colorImage.setImageDrawable(drawable);
            colorImage.setOnClickListener(this);
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(GradientDrawable.OVAL);
            selectDrawable.setColor(0x0d000000);
            ViewUtils.setBackground(selectImage, selectDrawable);
        }

        public void setSelectedState(boolean isCustomSelected) {
            ViewUtils.setHidden(selectImage, !isCustomSelected);
        }

        public void onClick(View v) {
            if (listener != null) {
                listener.onCustomColorClick();
            }
        }
    }

    private final class AccentColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView selectImage;
        private int color;

        public AccentColorHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.accent_color_image);
            selectImage = itemView.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(GradientDrawable.OVAL);
            selectDrawable.setColor(0x0d000000);
            ViewUtils.setBackground(selectImage, selectDrawable);
        }

        public void bind(int color, boolean isSelected) {
            this.color = color;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            colorImage.setImageDrawable(drawable);
            ViewUtils.setHidden(selectImage, !isSelected);
        }

        @Override
        public void onClick(View v) {
            // The position is stored before notifyDataSetChanged, so every item is rebound against
            // the new selectedPosition, including the one that was selected before.
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                // color is the value from the last bind, so it matches the tapped swatch.
                listener.onColorSelected(color);
            }
        }
    }

}
