/*
 * Contract the floating window uses to open the full video player.
 */
package app.evronex;

import android.content.Context;

public interface VideoPlayOpener2 {
    void openVideoPlayActivity(Context context, boolean isFromFloatingWindow, boolean shouldPlay);
}
