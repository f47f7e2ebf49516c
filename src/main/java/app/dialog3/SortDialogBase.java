package app.dialog3;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ezmusicplayer.demo.R;

import app.dialog2.BaseBottomSheetDialog;

/**
 * Base of the sort menus: a bottom sheet titled "Sort by" over the SortOption rows that the
 * subclass lists in getMenuItems and handles in onMenuItemSelected.
 */
public abstract class SortDialogBase extends BaseBottomSheetDialog {

    /**
     * The sort title row is added after super has filled titleLayout, so it comes below anything
     * super put there.
     */
    @Override
    protected void onTitleViewCreated(LayoutInflater inflater, LinearLayout titleLayout) {
        super.onTitleViewCreated(inflater, titleLayout);
        inflater.inflate(R.layout.dialog_sort_title, titleLayout, true);
    }
}
