package util;

import com.ezmusicplayer.demo.R;

/**
 * View ids of the layouts in {@link Layouts}.
 */
public final class ViewIds {
    public static final int webView = R.id.web_view;
    public static final int webProgress = R.id.web_progress;
    public static final int webErrorLayout = R.id.web_error_layout;
    public static final int webErrorText = R.id.web_error_text;

    public static final int coordinator = R.id.coordinator;
    public static final int bottom_sheet = R.id.bottom_sheet;
    public static final int touch_outside = R.id.touch_outside;

    private ViewIds() {
    }
}
