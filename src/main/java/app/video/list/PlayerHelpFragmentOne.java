/*
 * Shows the first page of the video player's gesture guide and lays it out for the current
 * orientation. When the view is ready, setupViews wires a tap that swaps in the second guide page,
 * swaps two labels for right-to-left layouts, and caches the views that updateLayoutForOrientation
 * moves. updateLayoutForOrientation runs once at setup and again on every configuration change, so
 * it needs the four cached fields to be set first.
 */
package app.video.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoPlayActivity;

import app.sheet.BaseFragment;

import skin.Theme;

import util.ContextUtil;
import util.DensityUtil;

public class PlayerHelpFragmentOne extends BaseFragment {

    private LinearLayout progressLayout;
    private FrameLayout volumeLayout;
    private ImageView ivRewind;
    private ImageView ivSpeed;

    private void setupViews(View view) {
        // A tap anywhere on the guide root asks the hosting player activity to replace this page
        // with the second guide page; the cast requires the host to be a VideoPlayActivity.
        view.findViewById(R.id.fragment_video_player_guide1).setOnClickListener(v -> ((VideoPlayActivity) activity).showControllerFragment(PlayerHelpFragmentTwo.newInstance()));
        // mirrored layouts swap the brightness and volume labels
        if (ContextUtil.isRtl(activity)) {
            TextView tvBrightness = view.findViewById(R.id.video_cl_brightness);
            TextView tvVolume = view.findViewById(R.id.video_cl_volume);
            CharSequence text = tvBrightness.getText();
            tvBrightness.setText(tvVolume.getText());
            tvVolume.setText(text);
        }
        progressLayout = view.findViewById(R.id.help_progress_layout);
        volumeLayout = view.findViewById(R.id.help_volume_layout_parent);
        ivRewind = view.findViewById(R.id.player_help_rewind);
        ivSpeed = view.findViewById(R.id.player_help_speed);
        // Applies the starting orientation at once, because onConfigurationChanged only fires on
        // later rotations.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    /**
     * Portrait hides the rewind and speed hints, puts a 100dp top margin on the progress block,
     * and gives the volume block 60dp side margins and a 100dp bottom margin. Landscape shows the
     * hints, clears the progress margins and widens the volume side margins to 120dp with no
     * bottom margin.
     */
    private void updateLayoutForOrientation(Configuration cf) {
        if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ivRewind.setVisibility(View.GONE);
            ivSpeed.setVisibility(View.GONE);
        } else {
            ivRewind.setVisibility(View.VISIBLE);
            ivSpeed.setVisibility(View.VISIBLE);
        }
        // Both casts need the two blocks to sit directly in a FrameLayout; any other parent's
        // params would throw ClassCastException here.
        ViewGroup.MarginLayoutParams l1 = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams l2 = (FrameLayout.LayoutParams) volumeLayout.getLayoutParams();

        if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            l1.setMargins(0, DensityUtil.dp2px(activity, 100), 0, 0);
            l2.setMargins(DensityUtil.dp2px(activity, 60), 0, DensityUtil.dp2px(activity, 60), DensityUtil.dp2px(activity, 100));

        } else {
            l1.setMargins(0, 0, 0, 0);
            l2.setMargins(DensityUtil.dp2px(activity, 120), 0, DensityUtil.dp2px(activity, 120), DensityUtil.dp2px(activity, 0));

        }
        // Setting the params back makes the new margins take effect in the next layout pass.
        progressLayout.setLayoutParams(l1);
        volumeLayout.setLayoutParams(l2);
    }

    public static PlayerHelpFragmentOne newInstance() {
        return new PlayerHelpFragmentOne();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_layout_video_player_help1;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        setupViews(view);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View attr) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the fragment's current resources rather than from newConfig.
        updateLayoutForOrientation(getResources().getConfiguration());
    }
}
