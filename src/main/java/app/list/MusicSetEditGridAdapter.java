/*
 * Shows music sets in the edit screen, either as grid cells or as list rows, on top of
 * BaseMusicSetAdapter, which supplies the activity, RecyclerView, gridMode flag and cover view. It
 * supplies row heights for the base class and binds each set's cover and card background.
 */
package app.list;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import app.common.WidgetUiHelper;
import app.image.CoverLoader;
import app.image.CoverResolver;
import util.DensityUtil;
import util.DrawableUtils;
import util.FileUtils;
import util.ScreenUtil;
import util.ViewUtils;

import java.util.List;

public class MusicSetEditGridAdapter extends BaseMusicSetAdapter {
    public MusicSetEditGridAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List list, List list2) {
        super(activity, recyclerView, list, list2);
    }

    @Override
    protected int getRowHeight(int viewType) {
        // Only view type 2 under a GridLayoutManager gets a computed height. In portrait at
        // density 3 with 3 columns on a 1080px screen, the padding and offset are each 6px, so
        // each cell is 360px wide with a 348px cover. The cover is 348 * 1.13 = 393.24px tall, and
        // adding 12px gives 405px. Every other case uses the list item height.
        if (viewType == 2) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                int paddingPx = 0;
                int itemOffsetPx = 0;
                if (ScreenUtil.isLandscape(activity)) {
                    paddingPx = DensityUtil.dp2px(activity, 16.0f);
                    itemOffsetPx = DensityUtil.dp2px(activity, 8.0f);
                } else {
                    paddingPx = DensityUtil.dp2px(activity, 2.0f);
                    itemOffsetPx = DensityUtil.dp2px(activity, 2.0f);
                }
                int columns = ((GridLayoutManager) lm).getSpanCount();
                int screenWidth = ScreenUtil.getScreenWidth(activity);
                int widthPerItem = screenWidth / columns;
                int coverWidth = widthPerItem - 2 * paddingPx;
                float coverHeight = coverWidth * 1.13f;
                return (int) (coverHeight + 2 * itemOffsetPx);
            }
        }
        return WidgetUiHelper.getListItemHeight(activity);
    }

    @Override
    protected MusicSetViewHolder createViewHolder(View view) {
        return new SetGridHolder(view);
    }

    public class SetGridHolder extends MusicSetViewHolder {
        ImageView backgroundView;

        public SetGridHolder(View itemView) {
            super(itemView);
            // The background view is looked up only in grid mode, so it stays null for list rows
            // and bindDetail skips it.
            if (gridMode) {
                backgroundView = itemView.findViewById(R.id.music_item_bg);
            }
        }

        @Override
        public void bindDetail(MusicSet setSet, int position) {
            // A set with id -6 gets a fallback cover resolved from its path. Every other set gets
            // the default cover for its id.
            if (setSet.getId() == -6) {
                CoverLoader.loadSetCover(coverView, setSet, CoverResolver.resolveFolderCover(setSet.getPath()));
            } else {
                CoverLoader.loadSetCover(coverView, setSet, CoverResolver.getDefaultCover(setSet.getId()));
            }
            if (backgroundView != null) {
                ViewUtils.setBackground(backgroundView, DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(activity, 4.0f), 452984831));
            }
        }
    }
}
