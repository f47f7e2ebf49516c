package util;

import com.ezmusicplayer.demo.R;

/**
 * Layout resources the library views and dialogs inflate.
 */
public final class Layouts {
    /** SimpleWebView: the web view, its progress bar and the error view. */
    public static final int simpleWebView = R.layout.simple_web_view;
    /** BottomSheetFragment: the sheet inside a coordinator, over a touch-outside area. */
    public static final int bottom_sheet_dialog = R.layout.bottom_sheet_dialog;

    /**
     * Only holds constants; the constructor keeps it from being instantiated.
     */
    private Layouts() {
    }
}
