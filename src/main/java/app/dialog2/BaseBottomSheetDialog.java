/*
 * Base for bottom-sheet menus that list items in a vertical RecyclerView and colour them from the
 * current theme. onRecyclerCreated takes the subclass's getMenuItems list and hands it to
 * BottomListAdapter. Its ItemViewHolder inflates a fixed row layout, sizes the row through
 * getItemHeight, themes it and forwards clicks to onMenuItemSelected. BottomMenuItem adds an
 * optional literal title, a right-hand icon, a selected flag and a divider switch, all read by
 * bind. The sheet sets 16dp on four of its eight corner radii, opens collapsed at a peek height
 * tied to the screen size, and pulls the current music from AudioController as soon as its view is
 * created.
 */
package app.dialog2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ListUtils;
import util.ScreenUtil;
import util.ViewUtils;

import app.player4.AudioController;

import java.util.Arrays;
import java.util.List;

import skin.Theme;
import skin.ThemeManager;

public abstract class BaseBottomSheetDialog extends RecyclerMenuSheet {
    // Item height in pixels; values of 0 or less keep the layout's own height.
    protected int getItemHeight(Context context) {
        // The default keeps every row at its layout height; subclasses override this to force a
        // height.
        return 0;
    }

    @Override
    public final int getThemeColor() {
        // Final, so every sheet uses the current theme's colour, read on each call.
        return ThemeManager.getInstance().getCurrentTheme().getThemeColor();
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Keys not matched here go to RecyclerMenuSheet.applyTheme. Because this chain is checked
        // before super, these keys take precedence over any handling of the same key in the base
        // class.
        if ("bottomTitleRightIcon".equals(obj)) {
            // Casts without checking, so a view with this key must be an ImageView; the tint list
            // pairs a colour chosen by isLightDialog with a fixed second colour.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.isLightDialog() ? 1291845632 : -2130706433, -42406));
            ViewUtils.setBackground(view, DrawableUtils.createCircleSelector(0, theme.getDialogPressedColor()));
            return true;
        } else if ("dialogDivider".equals(obj)) {
            // dialogDivider and dialogItemDivider each pick fixed colours by isLightDialog rather
            // than reading the theme's divider colour.
            view.setBackgroundColor(theme.isLightDialog() ? 436207616 : 452984831);
            return true;
        } else if ("dialogItemDivider".equals(obj)) {
            view.setBackgroundColor(theme.isLightDialog() ? 218103808 : 234881023);
            return true;
        } else if ("dialogTitle".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogTitleExtra".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogSecondaryTextColor()));
            }
            return true;
        } else if ("dialogItemImage".equals(obj)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightDialog() ? 1291845632 : -2130706433));
            return true;
        } else if ("dialogItemText".equals(obj)) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        } else if ("dialogItemBackground".equals(obj)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            // Assumes an ImageView, unlike the activity dialog version, which also handles check
            // boxes.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getDialogSecondaryTextColor(), theme.getThemeColor()));
            return true;
        } else {
            return super.applyTheme(theme, obj, view);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Feeds the controller's current music through onMusicChanged once the view exists, so the
        // sheet starts in step with what is playing instead of waiting for the next change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight values, read as four x/y corner pairs: indices 0 to 3 (the first two pairs) get
        // 16dp converted to pixels, and indices 4 to 7 stay 0.
        float[] radius = new float[8];
        Arrays.fill(radius, 0, 4, DensityUtil.dp2px(context, 16f));
        return radius;
    }

    @Override
    protected void setupBehavior(BottomSheetBehavior behavior, boolean landscape, boolean keepState) {
        // Reset to collapsed on every setup, so the sheet opens at the peek height set below,
        // whatever state it was left in.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (landscape) {
            // Landscape uses 68% of the screen height, otherwise 90% of the window height; for
            // example a 2000px window peeks at 1800px.
            behavior.setPeekHeight((int) (ScreenUtil.getScreenHeight(context) * 0.68f));
        } else {
            behavior.setPeekHeight((int) (ScreenUtil.getWindowHeight(context) * 0.9f));
        }
    }

    @Override
    protected void onRecyclerCreated(LayoutInflater inflater, RecyclerView recyclerView) {
        // Called once per recycler creation; the adapter keeps this same list object.
        List<ItemSpec> list = getMenuItems();
        //create adapter and layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new BottomListAdapter(inflater, list));
    }

    protected class BottomListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final LayoutInflater inflater;
        private final List<RecyclerMenuSheet.ItemSpec> items;

        public BottomListAdapter(LayoutInflater inflater, List<RecyclerMenuSheet.ItemSpec> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Goes through ListUtils.size rather than items.size(), so a null list is never
            // dereferenced here.
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Assumes the list is non-null whenever getItemCount reported rows.
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every item uses the same row layout; viewType is ignored.
            return new ItemViewHolder(inflater.inflate(R.layout.dialog_base_bottom_list_item, parent, false));
        }
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final ImageView image;
        protected final ImageView rightIcon;
        protected final TextView text;
        protected final View divider;
        protected RecyclerMenuSheet.ItemSpec item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.menu_item_image);
            rightIcon = itemView.findViewById(R.id.menu_item_right_icon);
            text = itemView.findViewById(R.id.menu_item_text);
            divider = itemView.findViewById(R.id.menu_item_divider);
            // The listener is set once per holder; onClick reads whichever item was bound last, so
            // a recycled row reports its current item.
            itemView.setOnClickListener(this);
            int height = BaseBottomSheetDialog.this.getItemHeight(itemView.getContext());
            // Only a positive override touches the layout, and the row layout must then contain
            // menu_item_content.
            if (height > 0) {
                View content = itemView.findViewById(R.id.menu_item_content);
                content.getLayoutParams().height = height;
            }
            // Theming runs once when the holder is built, not on each bind.
            ThemeManager.getInstance().applyTheme(itemView, BaseBottomSheetDialog.this);
        }

        public void bind(RecyclerMenuSheet.ItemSpec item) {
            // Stored for onClick. Holders are recycled, so each branch below resets the text, the
            // right icon's visibility and the divider for every item.
            this.item = item;
            image.setImageResource(item.getImageRes());
            if (item instanceof BottomMenuItem) {
                BottomMenuItem bottomItem = (BottomMenuItem) item;
                // A literal title wins, and textRes is used only when title is null; for example,
                // setTitle("x") shows x whatever textRes holds.
                if (bottomItem.title != null) {
                    text.setText(bottomItem.title);
                } else {
                    text.setText(item.getTextRes());
                }
                int iconRes = bottomItem.rightIconRes;
                // A value of 0 means no right icon, and the view is hidden with GONE so it takes
                // no space.
                if (iconRes != 0) {
                    rightIcon.setImageResource(iconRes);
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }
                // The selection state is set even when the icon is hidden, so a reused view never
                // keeps the previous item's state.
                rightIcon.setSelected(bottomItem.selected);
                ViewUtils.setVisible(divider, !bottomItem.isHideDivider());
            } else {
                // Plain ItemSpec entries always show the divider and never a right icon.
                text.setText(item.getTextRes());
                ViewUtils.setVisible(divider, true);
                rightIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            onMenuItemSelected(item);
        }
    }

    /**
     * ItemViewHolder.bind reads these fields directly; by default there is no title and no right
     * icon, the divider is shown and the item is not selected.
     */
    public static class BottomMenuItem extends RecyclerMenuSheet.ItemSpec {
        protected String title;
        protected int rightIconRes;
        protected boolean hideDivider;
        protected boolean selected;

        protected BottomMenuItem() {
        }

        /**
         * Leaves the divider shown and no right icon, per the field defaults.
         */
        public static BottomMenuItem create(int textRes, int imageRes) {
            BottomMenuItem menuItem = new BottomMenuItem();
            menuItem.imageRes = imageRes;
            menuItem.textRes = textRes;
            return menuItem;
        }

        public static BottomMenuItem createHideDivider(int textRes, int imageRes, boolean hideDivider) {
            BottomMenuItem menuItem = new BottomMenuItem();
            menuItem.imageRes = imageRes;
            menuItem.textRes = textRes;
            menuItem.hideDivider = hideDivider;
            return menuItem;
        }

        public boolean isHideDivider() {
            return hideDivider;
        }

        /**
         * Returns this for chaining; passing null makes bind fall back to textRes.
         */
        public BottomMenuItem setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Replaces only the text, not the right icon.
         */
        public BottomMenuItem setValue(int textRes) {
            this.textRes = textRes;
            return this;
        }
    }
}
