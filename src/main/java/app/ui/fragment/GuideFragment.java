/*
 * Full-screen guide overlay showing two sample playlist rows that slide back and forth while the
 * screen is visible, closed by its button. onViewReady blocks touches to the views beneath and
 * fills the sample rows with a playlist icon and a zero song count. onStart restarts the looping
 * animations and onStop clears them, so they run only while the fragment is started.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog2.BaseThemeFragment;
import app.glide.ImageUtils;

import com.ezmusicplayer.demo.R;

import util.ClickGuard;

public class GuideFragment extends BaseThemeFragment implements View.OnClickListener {

    private View leftGuideItem, rightGuideItem;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_gide;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch, so views behind the overlay never receive it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        leftGuideItem = view.findViewById(R.id.gide_item_1);
        rightGuideItem = view.findViewById(R.id.gide_item_2);

        ImageUtils.setImageResourceSafe((ImageView) view.findViewById(R.id.music_item_album1), R.drawable.vector_icon_playlist);
        ImageUtils.setImageResourceSafe((ImageView) view.findViewById(R.id.music_item_album2), R.drawable.vector_icon_playlist);
        // Both sample rows show a count of zero followed by the localized word for songs, such as
        // "0 songs".
        String songCountString = 0 + " " + activity.getResources().getString(R.string.song);
        ((TextView) view.findViewById(R.id.music_item_extra_1)).setText(songCountString);
        ((TextView) view.findViewById(R.id.music_item_artist)).setText(songCountString);
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Offsets are relative to each item's own height: the right item moves up by one full height
     * and the left item down by one. Each pass takes 1500 ms, repeats without end and has a 2000
     * ms start offset.
     */
    protected void startArrowAnimation() {
        Animation animationTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animationTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTop.setRepeatCount(Animation.INFINITE);
        animationTop.setDuration(1500);
        animationTop.setStartOffset(2000);

        Animation animationBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animationBottom.setInterpolator(new AccelerateDecelerateInterpolator());
        animationBottom.setDuration(1500);
        animationBottom.setRepeatCount(Animation.INFINITE);
        animationBottom.setStartOffset(2000);

        leftGuideItem.startAnimation(animationBottom);
        rightGuideItem.startAnimation(animationTop);
    }

    @Override
    public void onClick(View view) {
        // Goes back only when ClickGuard allows the click, so quick repeated taps do not press
        // back more than once.
        if (ClickGuard.isAllowed()) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps animations from stacking if onStart runs again without a matching
        // onStop.
        leftGuideItem.clearAnimation();
        rightGuideItem.clearAnimation();
        startArrowAnimation();
    }

    @Override
    public void onStop() {
        leftGuideItem.clearAnimation();
        rightGuideItem.clearAnimation();
        super.onStop();
    }

}
