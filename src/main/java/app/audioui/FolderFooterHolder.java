/*
 * Footer row for the folder list that offers a scan action: the constructor sends clicks on the
 * scan view to this holder, bind passes the whole row to the theme manager with this holder as the
 * handler, and a click opens the music scan screen.
 */
package app.audioui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ScanMusicActivity;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements ItemClickHandler, View.OnClickListener {

    public FolderFooterHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }

    /**
     * Skin
     */
    public void bind(Theme theme) {
        ThemeManager.getInstance().applyTheme(itemView, theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        if ("folderFootDes".equals(type)) {
            ((TextView) view).setTextColor(theme.isLightTheme() ? 0x66000000 : 0x80ffffff);
            return true;
        }
        if ("folderFootScanBg".equals(type)) {
            // Two fills picked by light or dark theme, plus a 100dp radius converted to pixels for
            // this view's density.
            view.setBackground(DrawableUtils.createRoundSelector(theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF, theme.isLightTheme() ? 0x0D000000 : 0x26FFFFFF, DensityUtil.dp2px(view.getContext(), 100f)));
            return true;
        }
        if ("folderFootScanIcon".equals(type)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
            return true;
        }
        if ("folderFootScanText".equals(type)) {
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        }
        // Any other key returns false, which tells the caller this handler did not style that
        // view.
        return false;
    }


    @Override
    public void onClick(View v) {
        // Casting the view's context to Activity requires the row to be inflated with an Activity
        // context.
        ScanMusicActivity.open((Activity) v.getContext(), true);
    }
}
