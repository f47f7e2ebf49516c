package com.prisario.music.view.panel;

import android.view.View;

import com.ezmusicplayer.demo.R;

/**
 * Cross-fades the two player views inside a music screen's sliding panel: the control bar
 * (main_fragment_banner) shows while the panel is collapsed and the full controls
 * (main_fragment_banner_2) while it is expanded. A view faded out completely is made invisible,
 * so it takes no touches.
 */
public class SlidingPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    private final View barView;
    private final View controlsView;

    /**
     * Views are looked up once; a missing one is null and fade skips it.
     */
    public SlidingPanelListener(SlidingUpPanelLayout panelLayout) {
        barView = panelLayout.findViewById(R.id.main_fragment_banner);
        controlsView = panelLayout.findViewById(R.id.main_fragment_banner_2);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The two alphas always sum to 1. For example, an offset of 0.25 gives the bar 0.75 and
        // the controls 0.25.
        fade(barView, 1f - slideOffset);
        fade(controlsView, slideOffset);
    }

    /**
     * State changes are ignored; the offset alone drives the fade.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    }

    private static void fade(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
            // Only a view at exactly 0 becomes invisible, keeping its layout space.
            view.setVisibility(alpha <= 0f ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
