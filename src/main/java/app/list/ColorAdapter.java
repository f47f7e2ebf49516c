/*
 * Draws one filled oval per entry in colors and checks each dot whose colour equals selectedColor
 * exactly. setSelectedColor redraws every row, and a tap hands colors[position] to the listener.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import listener.MusicSetClickListener;
import util.ViewUtils;

/**
 * A row of colour dots; the selected colour shows a check mark. A tap hands the colour (an
 * Integer) to the item click listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
    private final LayoutInflater inflater;
    private final int[] colors;
    /**
     * Stays 0 until setSelectedColor is called, so before that a dot is checked only if the array
     * holds the value 0.
     */
    private int selectedColor;
    private MusicSetClickListener listener;

    public ColorAdapter(Context context, int[] colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public void setOnItemClickListener(MusicSetClickListener listener) {
        this.listener = listener;
    }

    /**
     * A colour missing from the array leaves no dot checked.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        // Every row is redrawn because the previously checked dot's position is not kept; equal
        // colours in the array would all show the check.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // A new drawable is made on each bind, so recycled holders never share a fill colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(colors[position]);
        holder.colorImage.setImageDrawable(drawable);
        ViewUtils.setHidden(holder.selectImage, colors[position] != selectedColor);
    }

    final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView selectImage;

        ColorHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.accent_color_image);
            selectImage = itemView.findViewById(R.id.accent_color_select);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or relaid out; the tap is then dropped,
            // not sent with a stale index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                // The int is boxed to an Integer, which is what the listener receives as the item.
                listener.onItemClick(colors[position], v, position);
            }
        }
    }
}
