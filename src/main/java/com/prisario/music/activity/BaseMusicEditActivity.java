package com.prisario.music.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.common.WidgetUiHelper;
import app.dialog3.CommonDialog;
import app.music.ToolbarHelper;
import app.musicaction.MusicSelection;
import app.player4.AudioController;
import skin.Theme;
import util.ColorUtils;
import util.ToastUtil;

import java.util.List;

/**
 * Base of the multi-select screens on the activity_playlist_edit layout: the toolbar with its
 * select-all button, the bottom menu's play, add, enqueue and delete actions on the picked songs,
 * and the theming of both.
 */
public abstract class BaseMusicEditActivity extends BaseActivity implements View.OnClickListener {

    protected Toolbar toolbar;
    protected ImageView selectAllImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    /**
     * Binds the toolbar (back arrow and select-all button) and the play, add, enqueue and delete
     * buttons of the bottom menu to this screen.
     */
    protected void initEditBars(View view) {
        toolbar = ToolbarHelper.setupBackToolbar(this, view);
        // With a null parent the root layout params of layout_select_all are dropped. That is why
        // explicit toolbar params follow.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        // This places the select-all button at the toolbar's end, centred vertically.
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, layoutParams);
        selectAllImage = selectAll.findViewById(R.id.main_info_selectall);
        selectAllImage.setOnClickListener(this);

        view.findViewById(R.id.main_info_play).setOnClickListener(this);
        view.findViewById(R.id.main_info_add).setOnClickListener(this);
        view.findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        view.findViewById(R.id.main_info_delete).setOnClickListener(this);
    }

    /**
     * Drops the selection and shows the screen without it.
     */
    protected abstract void clearSelection();

    /**
     * Runs the bottom menu's play, add, enqueue or delete button id on musics; false for any
     * other id.
     */
    protected boolean onEditAction(int id, List<Music> musics) {
        if (id == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
            // The picked songs replace the play list and play from the first. The selection is
            // cleared right away.
            AudioController.getInstance().setMusicListAt(musics, 0, 5);
            clearSelection();
        } else if (id == R.id.main_info_add) {
            // Request code 1 is checked in onActivityResult, which clears the selection.
            ActivityPlaylistSelect.startForResult(this, musics, 1);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            clearSelection();
        } else if (id == R.id.main_info_delete) {
            // No set goes with the songs: a set would make the action delete all of its songs.
            CommonDialog.newInstanceWithData(1, new MusicSelection().setMusics(musics))
                    .show(getSupportFragmentManager(), null);
        } else {
            // Other ids return false, so a subclass can handle its own buttons after calling this.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to ActivityPlaylistSelect. A cancelled pick keeps
        // the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return WidgetUiHelper.getControlBackgroundColor(this, theme);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // Keys tag the views to theme. The select-all icon gets a state list built from the text
        // and theme colours.
        if ("selectAll".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        // Any other key is left to the base handling.
        return super.applyTheme(theme, key, view);
    }
}
