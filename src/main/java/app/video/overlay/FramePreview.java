/*
 * Shows a seek-preview popup with a frame thumbnail, a progress bar and a time label that gives
 * the target time plus its offset from where playback stood when the popup was shown. show()
 * inflates the view once, attaches it only when it is detached, and records the current position
 * in baseProgress. updateProgress and setFrame do nothing unless the popup is attached.
 * moveIndicator slides the thumbnail or its pointer to follow a horizontal touch x. hide() clears
 * the reference position and puts back the loading image.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import helper.TimeFormatter;
import app.playback.VideoController;
import skin.Theme;
import util.DensityUtil;
import util.ScreenUtil;

public class FramePreview extends BaseOverlay {
    /**
     * Reference position taken from the controller on every show() and reset to 0 in hide(); the
     * signed offset in updateProgress is measured from it.
     */
    private int baseProgress;
    private TextView timeText;
    private ImageView frameImage;
    private LinearLayout thumbContainer;
    private RelativeLayout thumbLayout;
    private AppCompatImageView indicator;
    private SeekBar progressBar;
    private View popupView;

    public FramePreview(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected void addToContainer() {
        ViewGroup view = activity.getOverlayView();
        // Inserting at the current child count puts the popup last, so it draws above the overlay
        // view's other children.
        view.addView(overlayView, view.getChildCount());
    }

    @Override
    public void show() {
        if (overlayView == null) {
            overlayView = createView();
            if (shouldInterceptTouch()) {
                overlayView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        // The view is reused across shows, so it is added only while it has no parent; adding it
        // again while attached would fail.
        if (overlayView.getParent() == null) {
            addToContainer();
        }
        // This runs on every show() call, even when the popup is already visible, so each call
        // moves the reference point to the current position.
        baseProgress = VideoController.getInstance().getPosition();
    }

    @Override
    protected View createView() {
        popupView = activity.getLayoutInflater().inflate(R.layout.video_frame_pop, null);
        frameImage = popupView.findViewById(R.id.video_frame_image);
        timeText = popupView.findViewById(R.id.video_frame_text);
        progressBar = popupView.findViewById(R.id.video_frame_progress);
        thumbContainer = popupView.findViewById(R.id.ll_thumb);
        thumbLayout = popupView.findViewById(R.id.rl_thumb);
        indicator = popupView.findViewById(R.id.indicatie);
        return popupView;
    }

    @Override
    protected int getOverlayHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getOverlayWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void resetTranslation() {
        if (indicator != null) {
            indicator.setTranslationX(0);
        }
        if (thumbLayout != null) {
            thumbLayout.setTranslationX(0);
        }
    }

    public void updateProgress(MediaItem video, int seek) {
        // Updates are dropped until show() has built and attached the view, because the child
        // views are still null before createView runs.
        if (overlayView == null || overlayView.getParent() == null) {
            return;
        }
        String text;
        progressBar.setMax(video.getDuration());
        progressBar.setProgress(seek);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(TimeFormatter.formatTime(seek));
        stringBuffer.append("[");
        // When seek equals baseProgress the "+" branch is taken. Example: base 60000 and seek
        // 65000 give formatTime(65000) + "[+" + formatTime(5000) + "]"; seek 55000 gives "[-" +
        // formatTime(5000) + "]".
        if (seek >= baseProgress) {
            stringBuffer.append("+");
            text = TimeFormatter.formatTime(seek - baseProgress);
        } else {
            stringBuffer.append("-");
            text = TimeFormatter.formatTime(baseProgress - seek);
        }
        stringBuffer.append(text);
        stringBuffer.append("]");
        timeText.setText(stringBuffer.toString());
    }

    public void setFrame(Bitmap frame) {
        if (frame == null || overlayView == null || overlayView.getParent() == null) {
            return;
        }
        frameImage.setImageBitmap(frame);
    }

    /**
     * Three zones, with W = 180dp in pixels. Near the left edge (x < W/2) only the pointer moves,
     * by the negative transX. In the middle the whole thumbnail block is centred on x. Near the
     * right edge the pointer moves past the block's centre. Example: W = 540, screen 1080, x = 900
     * gives transX = 630; since 900 + 270 >= 1080 the pointer moves 630 - 540 = 90.
     */
    public void moveIndicator(float x) {
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        float transX = x - DensityUtil.dp2px(activity, 180) / 2.0f;
        if (x < DensityUtil.dp2px(activity, 180) / 2.0f) {
            indicator.setTranslationX(transX);
        } else if (x + DensityUtil.dp2px(activity, 180) / 2.0f < screenWidth) {
            thumbLayout.setTranslationX(transX);
        } else {
            indicator.setTranslationX(transX - (screenWidth - DensityUtil.dp2px(activity, 180)));
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void hide() {
        super.hide();
        // Clears the reference so the next show() starts with a fresh base position.
        baseProgress=0;
        if (frameImage != null) {
            // Puts the loading image back so the next preview does not briefly show the last
            // frame.
            frameImage.setImageResource(R.drawable.video_player_frame_loading);
        }
    }
}
