package app.dialog3;

import com.ezmusicplayer.demo.R;

import app.dialog2.BaseBottomSheetDialog;

/**
 * Row of a sort menu: the text is the sort's string id (read back with getTextRes, as the sort
 * dialogs do), the image is set with setIcon, and the current choice shows a check mark on the
 * right.
 */
public class SortOption extends BaseBottomSheetDialog.BottomMenuItem {

    /**
     * Rows are only made through create and createWithFlag.
     */
    private SortOption() {
    }

    /**
     * A row without a check mark, e.g. "reverse".
     */
    public static SortOption create(int textRes) {
        SortOption option = new SortOption();
        option.textRes = textRes;
        return option;
    }

    /**
     * A choice that shows the check mark when it is the stored sort.
     */
    public static SortOption createWithFlag(int textRes, boolean checked) {
        SortOption option = create(textRes);
        option.selected = checked;
        // 0 leaves unchecked rows without a right icon.
        option.rightIconRes = checked ? R.drawable.vector_menu_sort_checked : 0;
        return option;
    }

    /**
     * Returns this so that it can be chained after create.
     */
    public SortOption setIcon(int drawableRes) {
        imageRes = drawableRes;
        return this;
    }
}
