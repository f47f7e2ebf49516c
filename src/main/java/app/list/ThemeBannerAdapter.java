/*
 * Each banner page is a single ImageView built in code, and binding asks the page's ColorTheme to
 * draw its background into it.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;

import app.theme.ColorTheme;

import java.util.ArrayList;

/**
 * The pages of the theme screen's banner: each page shows one theme's background at full size.
 */
public class ThemeBannerAdapter extends BannerAdapter<ColorTheme, ThemeBannerAdapter.PageHolder> {
    private final Context context;

    public ThemeBannerAdapter(Context context) {
        // Starts with an empty list, so the banner has no pages until data is given to it.
        super(new ArrayList<>());
        this.context = context;
    }

    @Override
    public PageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // The banner's pager requires pages that fill it.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Scales the background to fill the page and keeps its aspect ratio, cutting off whatever
        // overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindView(PageHolder holder, ColorTheme theme, int position, int size) {
        theme.applyBackground(holder.imageView);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(ImageView imageView) {
            super(imageView);
            // The view is kept so binding needs no lookup.
            this.imageView = imageView;
        }
    }
}
