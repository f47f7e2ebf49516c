/*
 * Bottom-sheet menu built around a RecyclerView: createContentView reads the arguments and
 * inflates a fixed layout with a title strip, the list and a bottom strip. It then hands each part
 * to a hook in that order so subclasses fill them. Menu rows are themed by tag, and
 * touch-intercept requests are passed down to the list.
 */
package app.dialog2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import skin.Theme;
import util.DrawableUtils;
import util.ViewUtils;

import java.util.List;

public abstract class RecyclerMenuSheet extends MusicSheetFragment {
    protected RecyclerView recyclerView;

    protected abstract List getMenuItems();

    protected abstract void onMenuItemSelected(ItemSpec item);

    /**
     * Called before inflation and only when arguments exist, so subclasses can read them before
     * any creation hook runs.
     */
    public void applyArguments(Bundle arguments) {
    }

    protected void onRecyclerCreated(LayoutInflater inflater, RecyclerView recyclerView) {
    }

    protected void onTitleViewCreated(LayoutInflater inflater, LinearLayout titleLayout) {
    }

    protected void onBottomViewCreated(LayoutInflater inflater, LinearLayout bottomLayout) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Returns true for both tags even when the view is neither a TextView nor an ImageView, so
        // no other handler is asked about it.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            return true;
        } else {
            return false;
        }
    }

    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            applyArguments(arguments);
        }
        // Inflated without a parent, so BottomSheetFragment finds it detached and adds it to the
        // sheet with the content size and bottom gravity.
        contentView = inflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        LinearLayout titleLayout = contentView.findViewById(R.id.bottom_recycler_title_container);
        recyclerView = contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout bottomLayout = contentView.findViewById(R.id.bottom_recycler_bottom_container);
        onTitleViewCreated(inflater, titleLayout);
        onRecyclerCreated(inflater, recyclerView);
        onBottomViewCreated(inflater, bottomLayout);
        return contentView;
    }

    /**
     * Requests are passed to the coordinator by super and also to the list, so both stop
     * intercepting while disallow is true.
     */
    protected void setDisallowIntercept(boolean disallow) {
        super.setDisallowIntercept(disallow);
        if (recyclerView != null) {
            recyclerView.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Menu entry carrying a string resource and an image resource; fields left unset by a subclass
     * stay 0.
     */
    public static abstract class ItemSpec {
        protected int textRes;
        protected int imageRes;

        protected ItemSpec() {
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getTextRes() {
            return textRes;
        }
    }
}
