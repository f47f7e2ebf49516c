package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given height and colour under each row of a vertical list, inset by a margin at
 * both ends. Grids with more than one column get none. The line under the last row is drawn only
 * with setShowLastDivider(true) (the default). Position 0 is a header row, and so is position 1
 * while the list shows a last-played row; a header gets its line only with
 * setHeaderDividerEnabled(true) (the default).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private int margin;
    private boolean showLastDivider = true;
    private boolean headerDividerEnabled = true;
    private boolean hasLastPlayed;

    public DividerDecoration(int height, int color) {
        this.height = height;
        paint.setColor(color);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setShowLastDivider(boolean show) {
        showLastDivider = show;
    }

    public void setHeaderDividerEnabled(boolean enabled) {
        headerDividerEnabled = enabled;
    }

    public void setHasLastPlayed(boolean hasLastPlayed) {
        this.hasLastPlayed = hasLastPlayed;
    }

    /**
     * One rule for both the offset and the drawing, so the space kept below a row always matches
     * the line drawn in it.
     */
    private boolean hasDivider(RecyclerView parent, int position, int itemCount) {
        // A row being removed or animated has no adapter position and gets no line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A grid with one column is treated like a list; any wider grid gets no lines at all.
        if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanCount() > 1) {
            return false;
        }
        // The last row is taken from the adapter's item count, not from the children on screen.
        if (position == itemCount - 1 && !showLastDivider) {
            return false;
        }
        // Position 1 is a header only while a last-played row is shown, so setHasLastPlayed must
        // follow the list's contents.
        boolean header = position == 0 || (hasLastPlayed && position == 1);
        return !header || headerDividerEnabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Starts with no offset, so only a row that gets a line is given extra room.
        outRect.setEmpty();
        if (hasDivider(parent, parent.getChildAdapterPosition(view), state.getItemCount())) {
            // Room for exactly the line's height below the row, which onDraw then fills.
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The margin is inset inside the list's padding at both ends.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child), itemCount)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Following bottomMargin and translationY keeps the line under a row that has a margin
            // or is moving in an animation.
            float top = child.getBottom() + params.bottomMargin + child.getTranslationY();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    /**
     * Builds a divider with a margin at both ends.
     */
    public static class Builder {
        private int margin;
        private int color;
        /**
         * One pixel unless setHeight is called.
         */
        private int height = 1;

        public Builder(Context context) {
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DividerDecoration build() {
            DividerDecoration decoration = new DividerDecoration(height, color);
            // Set here because the constructor takes no margin; a decoration made with the
            // constructor has margin 0.
            decoration.margin = margin;
            return decoration;
        }
    }
}
