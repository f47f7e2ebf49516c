/*
 * Shows the second page of the player gesture guide, which ends the guide. For right-to-left
 * layouts it swaps the rewind and fast-forward images so each points toward its side. A tap on the
 * page asks the hosting player activity to hide the guide.
 */
package app.video.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoPlayActivity;

import app.sheet.BaseFragment;

import skin.Theme;

import util.ContextUtil;

public class PlayerHelpFragmentTwo extends BaseFragment {

    private void setupViews(View view) {
        // mirrored layouts swap the rewind and fast-forward icons
        if (ContextUtil.isRtl(activity)) {
            ImageView rewind = view.findViewById(R.id.video_player_guide_rewind);
            ImageView fastForward = view.findViewById(R.id.video_player_guide_fast_forward);
            Drawable d = rewind.getDrawable();
            rewind.setImageDrawable(fastForward.getDrawable());
            fastForward.setImageDrawable(d);
        }
        // The cast needs the host to be a VideoPlayActivity; this page closes the guide instead of
        // opening another page.
        view.findViewById(R.id.fragment_video_player_guide2).setOnClickListener(v -> ((VideoPlayActivity) activity).hideControllerFragment());
    }

    public static PlayerHelpFragmentTwo newInstance() {
        return new PlayerHelpFragmentTwo();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_layout_video_player_help2;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        setupViews(view);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }
}
