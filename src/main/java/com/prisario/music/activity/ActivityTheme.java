/*
 * A theme picker. A banner pager and a horizontal thumbnail list show the same theme list loaded
 * in loadData. A selection in either one updates the other, and the theme is applied off the main
 * thread through PictureLoadTask and PictureApplyTask. Thumbnail adapter positions are theme index
 * plus one, and a negative click position starts an image pick (request 1). The picked image is
 * cropped to screen proportions (request 2) and becomes a new custom theme. The
 * scrollingProgrammatically flag decides whether onPageSelected applies a theme, so that a
 * thumbnail tap applies its theme only once.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.crop.CropRequest;
import com.prisario.music.activity.base.BaseActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import app.dialog3.ColorThemeDialog;
import app.glide.ImageUtils;
import app.list.ThemeBannerAdapter;
import app.list.ThemeListAdapter;
import util.ActivityHelper;
import app.player4.DurationFormatter;
import app.theme.ColorTheme;
import app.theme.ImageSkin;
import app.theme.NightTheme;
import app.theme.ThemeListChangedEvent;
import data.BackgroundTask;
import skin.Theme;
import skin.ThemeManager;
import util.ContextUtil;
import util.DensityUtil;
import util.ListUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import java.util.List;

/**
 * 主题皮肤活动
 */
public class ActivityTheme extends BaseActivity implements OnPageChangeListener, ThemeListAdapter.ThemeListener {

    private Banner bannerView;
    private ThemeBannerAdapter bannerAdapter;
    private RecyclerView thumbList;
    private MenuItem editMenuItem;
    private ThemeListAdapter thumbAdapter;
    /**
     * Starts true, so the first swipe applies its theme. onThemeClick clears it before moving the
     * banner, and onPageSelected sets it again.
     */
    private boolean scrollingProgrammatically = true;
    /**
     * Holds the ColorTheme entries from loadData. It stays null until the first load finishes.
     */
    private List themes;

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onEvent(Object event) {
        // The list is loaded again whenever the theme list changes elsewhere.
        if (event instanceof ThemeListChangedEvent) reloadList();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.theme);
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_activity_theme);
        editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        toolbar.setOnMenuItemClickListener(item -> {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // An image skin other than night is edited directly; otherwise the banner's current
            // item is used if it is an image skin.
            if (theme instanceof ImageSkin && !theme.isNightMode()) {
                ActivityThemeEdit.start(ActivityTheme.this, (ImageSkin) theme);
            } else {
                // The banner position indexes the same list as themes, so the shown page picks the
                // entry.
                int position = bannerView.getCurrentItem();
                if (!ListUtils.isEmpty(themes) && !ListUtils.isInvalidIndex(themes, position)) {
                    ColorTheme colorTheme = (ColorTheme) themes.get(position);
                    if (colorTheme instanceof ImageSkin) {
                        ActivityThemeEdit.start(ActivityTheme.this, (ImageSkin) colorTheme);
                    }
                }
            }
            return true;
        });

        bannerView = findViewById(R.id.theme_view_pager);
        bannerView.addOnPageChangeListener(this);
        bannerAdapter = new ThemeBannerAdapter(this);
        bannerView.setAdapter(bannerAdapter);

        thumbList = findViewById(R.id.theme_recycle_view);
        thumbList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final int spacing = DensityUtil.dp2px(this, 18.0f);
        final boolean isRTL = ContextUtil.isRtl(this);
        // Each thumbnail gets an 18dp gap on its leading side, which is the right side in RTL
        // layouts. The first item gets none, so the row starts flush.
        thumbList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (isRTL) {
                    outRect.right = spacing;
                } else {
                    outRect.left = spacing;
                }

                if (position == 0) {
                    if (isRTL) {
                        outRect.right = 0;
                    } else {
                        outRect.left = 0;
                    }
                }
            }
        });
        thumbAdapter = new ThemeListAdapter(this, this);
        thumbList.setAdapter(thumbAdapter);

        refreshData();

        // Only on a fresh creation, not when restoring from saved state.
        if (savedInstanceState == null) ActivityHelper.onFirstCreate(this, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void onThemeLongClick(ColorTheme colorTheme) {
        // A long press opens the colour dialog for the pressed theme, passed as an ImageSkin.
        ColorThemeDialog.newInstance((ImageSkin) colorTheme).show(getSupportFragmentManager(), null);
    }

    @Override
    protected Object loadData(Object requestData) {
        // The full list comes from app.theme.ThemeManager, while the current theme elsewhere comes
        // from skin.ThemeManager.
        return app.theme.ThemeManager.getInstance().getAllThemes();
    }

    @Override
    protected void onDataLoaded(Object requestData, Object responseData) {
        themes = (List) responseData;
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Looks up the current theme in the fresh list. When both are image skins, the list entry
        // takes the current theme's sample size and mask colour. If the theme is not found the
        // index is -1 and that copy is skipped.
        int appTheme = themes.indexOf(theme);
        if (appTheme != -1) {
            ColorTheme toTheme = (ColorTheme) themes.get(appTheme);
            if (toTheme instanceof ImageSkin && theme instanceof ImageSkin) {
                ImageSkin appColorTheme = (ImageSkin) toTheme;
                ImageSkin imageSkin = (ImageSkin) theme;
                appColorTheme.setSampleSize(imageSkin.getSampleSize());
                appColorTheme.setMaskColor(imageSkin.getMaskColor());
            }
        }

        bannerAdapter.setDatas(themes);
        bannerAdapter.notifyDataSetChanged();
        thumbAdapter.setThemes(themes);
        // Both views move to the current theme without animation, and the thumbnail list scrolls
        // using the plus-one offset.
        bannerView.setCurrentItem(appTheme, false);
        thumbList.scrollToPosition(appTheme + 1);
        thumbAdapter.setSelectedPosition(appTheme);
    }

    @Override
    public void onThemeClick(int position, boolean smoothScroll) {
        if (position >= 0) {
            // The thumbnail list scrolls only when the caller asks for it.
            if (smoothScroll) thumbList.scrollToPosition(position + 1);
            thumbAdapter.setSelectedPosition(position);
            // Only a real page change calls onPageSelected, which re-arms the flag; tapping the
            // page already shown must leave it armed, or the next swipe would not apply.
            scrollingProgrammatically = bannerView.getCurrentItem() == position;
            bannerView.setCurrentItem(position);
            // Applies the theme here directly, since the flag stops onPageSelected from applying
            // it again after the banner moves.
            applyThemeAsync((ColorTheme) themes.get(position), false);
        } else {
            // A negative position opens the image picker with request code 1.
            DurationFormatter.pickImage(this, 1);
        }
    }

    /**
     * A null theme is ignored. The immediately argument becomes PictureLoadTask's reload flag, and
     * it is true only for a newly created custom theme.
     */
    private void applyThemeAsync(ColorTheme theme, boolean immediately) {
        if (theme == null) return;
        final PictureLoadTask themeApplyTask = new PictureLoadTask(this, theme, immediately);
        BackgroundTask.execute(themeApplyTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A cancelled pick or one with no data does nothing.
            if (resultCode != RESULT_OK || data == null) return;
            // Starts a crop of the picked image into a new image file. The crop uses the screen's
            // width-to-height ratio, is capped at the screen size, and returns under request code
            // 2.
            runOnUiThread(() -> {
                int width = ScreenUtil.getScreenWidth(ActivityTheme.this);
                int height = ScreenUtil.getScreenHeight(ActivityTheme.this);
                CropRequest.Options builder = new CropRequest.Options();
                builder.setMaxSize(height);
                CropRequest.create(data.getData(), Uri.fromFile(ImageUtils.createImageFile()))
                        .setAspectRatio(width, height)
                        .setMaxSize(width, height)
                        .setOptions(builder)
                        .start(ActivityTheme.this, 2);
            });
        } else if (requestCode == 2) {
            // A crop result without data is ignored. A missing output path shows a toast instead
            // of creating a theme.
            if (data == null) return;
            Uri uri = CropRequest.getResultUri(data);
            final String picPath = uri != null ? uri.getPath() : null;
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (picPath == null) {
                        ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    // The custom theme is built on the background task, then applied with reload
                    // set to true, so PictureApplyTask registers it and refreshes the list.
                    ColorTheme theme = app.theme.ThemeManager.getInstance().createCustomTheme(picPath);
                    applyThemeAsync(theme, true);
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the base class tears down the activity.
        if (bannerView != null) bannerView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
        // The flag is true for a swipe, and then the thumbnails follow the page. The list scrolls
        // only when the matching holder is not bound or not fully visible. The theme is applied
        // when it differs from the current one, and it is always applied for a night theme.
        if (scrollingProgrammatically) {
            ColorTheme toTheme = (ColorTheme) themes.get(position);
            RecyclerView.ViewHolder holder = thumbList.findViewHolderForAdapterPosition(position + 1);
            boolean needScroll = true;
            if (holder instanceof ThemeListAdapter.ThemeViewHolder) {
                needScroll = !((ThemeListAdapter.ThemeViewHolder) holder).isFullyVisible();
            }
            if (needScroll) thumbList.scrollToPosition(position + 1);
            thumbAdapter.setSelectedPosition(position);

            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            if (!theme.equals(toTheme) || theme instanceof NightTheme) {
                applyThemeAsync(toTheme, false);
            }
        }
        // Re-armed after every page change, whether or not a theme was applied.
        scrollingProgrammatically = true;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Editing is offered only for image skins (type 2 or higher) other than night.
        if (editMenuItem != null) editMenuItem.setVisible(!theme.isNightMode() && theme.getType() >= 2);
    }

    /**
     * Reloads the theme list through the same path as the first load.
     */
    public void reloadList() {
        refreshData();
    }
}
