/*
 * Overlay on the lyrics screen that plays a looping two-frame hint animation and closes on any
 * tap. After layout it sizes its content to match the activity's fragment_content_pager view and
 * offsets it below the status bar, and it redoes this on each configuration change. The frame
 * animation runs only between onResume and onPause.
 */
package app.ui.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.dialog2.BaseThemeFragment;

import com.ezmusicplayer.demo.R;

import util.DensityUtil;
import util.Logger;
import util.ScreenUtil;

public class LrcGuideFragment extends BaseThemeFragment {

    private AnimationDrawable frameAnimation;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_lrc_gide;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Posted so the activity's pager has been measured before its width and height are copied.
        view.post(new Runnable() {
            @Override
            public void run() {
                updateTopMargin(ScreenUtil.isPortrait(activity));
            }
        });
        ImageView imageView = view.findViewById(R.id.lrc_gide_image);
        Drawable drawable1 = activity.getResources().getDrawable(R.drawable.lrc_gide_1);
        Drawable drawable2 = activity.getResources().getDrawable(R.drawable.lrc_gide_2);
        frameAnimation = new AnimationDrawable(); // 创建帧动画
        frameAnimation.addFrame(drawable2, 800); // 添加帧
        frameAnimation.addFrame(drawable1, 400); // 添加帧
        // Not one-shot, so the cycle of frame 2 for 800 ms then frame 1 for 400 ms, 1200 ms in
        // all, repeats until onPause stops it.
        frameAnimation.setOneShot(false);
        imageView.setImageDrawable(frameAnimation);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

    }

    /**
     * Top margin is the status bar height, plus 64 dp in landscape. With a 72 px status bar at
     * density 3 that is 72 + 192 = 264 px. Any exception, such as a missing pager view, is logged
     * and the layout is left unchanged.
     */
    private void updateTopMargin(boolean portrait) {
        try {
            if (Logger.enabled) Log.e("jdoe", "resetPosition:" + portrait);
            View lrcViewLyricsContent = activity.findViewById(R.id.fragment_content_pager);
            int margin = ScreenUtil.getStatusBarHeight(activity);
            if (!portrait) {
                margin += DensityUtil.dp2px(activity, 64);
            }
            FrameLayout lrcViewGideContent = contentView.findViewById(R.id.fragment_lrc_gide_content);
            // New params copy the pager's current size and replace any existing params on the
            // guide content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lrcViewLyricsContent.getWidth(), lrcViewLyricsContent.getHeight());
            params.topMargin = margin;
            lrcViewGideContent.setLayoutParams(params);

        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped when there is no view. Otherwise it is posted so the update runs after the new
        // layout, using the orientation from newConfig.
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    updateTopMargin(ScreenUtil.isPortrait(newConfig));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }

}
