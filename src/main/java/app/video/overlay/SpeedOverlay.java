/*
 * Lets the user set playback speed as an integer percentage from 25 to 400. The seek bar holds
 * that value minus 25, so its progress runs from 0 to 375. The seek bar, five preset labels, the
 * ±5 buttons and the reset button each update speedValue, push speedValue / 100 to the controller,
 * and refresh the bar and the label. Three marker images are hidden while the value sits near 100,
 * 200 or 300. The panel's margins are set again for the current orientation whenever the
 * configuration changes.
 */
package app.video.overlay;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.playback.VideoController;
import skin.Theme;
import skin.ThemeManager;
import util.DensityUtil;
import util.DrawableUtils;
import util.ScreenUtil;
import common.NavBarUtil;

public class SpeedOverlay extends BaseOverlay implements View.OnClickListener  , SeekBar.SeekBarListener {

    private SeekBar speedBar;
    private ImageView bar2;
    private ImageView bar1;
    private ImageView bar3;
    private TextView speedText;
    /**
     * Current speed in percent, where 100 means 1.0x; every write path keeps it between 25 and
     * 400.
     */
    private int speedValue = 100;
    private LinearLayout speedLayout;

    public SpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Example: progress 75 gives 100, which sends 1.0f to the controller and shows "1.0X".
            speedValue = progress + 25;
            VideoController.getInstance().setSpeed((float) speedValue/ 100);
            speedText.setText(formatSpeed(speedValue));
        }
        // The marker alphas are computed whether or not the change came from the user. A marker
        // goes invisible inside its open range: bar1 for 91–114, bar2 for 191–214 and bar3 for
        // 287–309.
        int current = progress + 25;
        if (current > 190 && current < 215) {
            bar2.setImageAlpha(0);
        } else {
            bar2.setImageAlpha(255);
        }
        if (current > 286  && current < 310) {
            bar3.setImageAlpha(0);
        } else {
            bar3.setImageAlpha(255);
        }
        if (current > 90  && current < 115) {
            bar1.setImageAlpha(0);
        } else {
            bar1.setImageAlpha(255);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_speed, null);
        speedBar = view.findViewById(R.id.speed_seekbar);
        bar1 = view.findViewById(R.id.image_bar1);
        bar2 = view.findViewById(R.id.image_bar2);
        bar3 = view.findViewById(R.id.image_bar3);
        speedBar.setOnSeekBarChangeListener(this);
        // The controller's float speed is turned into a percentage by truncation; for example 1.5
        // gives 150 and seek progress 125.
        speedValue = (int) (VideoController.getInstance().getSpeed() * 100);
        speedBar.setProgress(toSeekValue(speedValue));
        speedText = view.findViewById(R.id.tv_curr_sp);
        speedText.setText(formatSpeed(speedValue));
        view.findViewById(R.id.tv_speed1).setOnClickListener(this);
        view.findViewById(R.id.tv_speed2).setOnClickListener(this);
        view.findViewById(R.id.tv_speed3).setOnClickListener(this);
        view.findViewById(R.id.tv_speed4).setOnClickListener(this);
        view.findViewById(R.id.tv_speed5).setOnClickListener(this);
        view.findViewById(R.id.image_speed_add).setOnClickListener(this);
        view.findViewById(R.id.image_speed_sub).setOnClickListener(this);
        view.findViewById(R.id.image_speed_reset).setOnClickListener(this);
        speedLayout = view.findViewById(R.id.layout_speed_overlay);
        view.findViewById(R.id.speed_overlay_outside).setOnClickListener(this);
        applyMargins(speedLayout);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    protected boolean shouldInterceptTouch() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speed_overlay_outside:
                hide();
                break;
            case R.id.tv_speed1:
                setSpeed(25);
                break;
            case R.id.tv_speed2:
                setSpeed(100);
                break;
            case R.id.tv_speed3:
                setSpeed(200);
                break;
            case R.id.tv_speed4:
                setSpeed(300);
                break;
            case R.id.tv_speed5:
                setSpeed(400);
                break;
            case R.id.image_speed_add:
                // The value is capped at 400, so 398 + 5 becomes 400 and not 403.
                if (speedValue + 5 > 400) {
                    speedValue = 400;
                } else {
                    speedValue = speedValue + 5;
                }
                setSpeed(speedValue);
                break;
            case R.id.image_speed_sub:
                // The value floors at 25, the bottom of the bar, so 28 - 5 becomes 25.
                if (speedValue- 5 < 25) {
                    speedValue = 25;
                } else {
                    speedValue = speedValue - 5;
                }
                setSpeed(speedValue);
                break;
            case R.id.image_speed_reset:
                setSpeed(100);
                break;
            default:
                break;
        }
    }

    public int toSeekValue(int speedValue) {
       // Offsetting by the 25% minimum makes progress 0 match the slowest speed.
       return speedValue - 25;
    }

    public String formatSpeed(int speedValue) {
        // The percentage is divided as a float: 150 gives "1.5X", 100 gives "1.0X" and 25 gives
        // "0.25X".
        return  speedValue / 100f + "X";
    }

    /**
     * No clamping happens here, and all callers in this class pass values from 25 to 400. speedBar
     * must already exist, so this may be called only after createView.
     */
    public void setSpeed(int value) {
        speedValue = value;
        VideoController.getInstance().setSpeed((float) speedValue / 100);
        speedBar.setProgress(toSeekValue(speedValue));
        speedText.setText(formatSpeed(speedValue));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (speedLayout != null) {
            applyMargins(speedLayout);
        }
    }

    public void applyMargins(LinearLayout layout) {
        // Portrait keeps the panel above the navigation bar with 10dp sides. Landscape uses an 8dp
        // bottom and side margins of a sixth of the window width each; for example, a 2340-pixel
        // window gets 390 on each side.
        boolean isPort = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = isPort ? NavBarUtil.getNavBarHeight(activity) : DensityUtil.dp2px(activity, 8);
        params.leftMargin =  isPort ? DensityUtil.dp2px(activity, 10) : ScreenUtil.getWindowWidth(activity) / 6;
        params.rightMargin =isPort ? DensityUtil.dp2px(activity, 10) : ScreenUtil.getWindowWidth(activity) / 6;
        layout.setLayoutParams(params);
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        // Only the view keyed "playSeekBar" is restyled. The progress part and the thumb take the
        // theme colour, the track uses the fixed color2 value, and the size is 4dp. Returning true
        // marks that key as handled; every other key returns false.
        if ("playSeekBar".equals(object)) {
            int color = theme.getThemeColor();
            int size = DensityUtil.dp2px(view.getContext(), 4);
            int color2 = 1308622847;
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(color2, color, size));
            ((SeekBar) view).setThumbColor(ColorStateList.valueOf(color));
            return true;
        }
        return false;
    }
}
