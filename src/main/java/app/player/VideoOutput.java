/*
 * Contract for choosing where a MediaPlayer draws video and for clearing it, with each output
 * tagged by a mode number.
 */
package app.player;

import android.media.MediaPlayer;

public interface VideoOutput
{
    int getMode();

    void applySurface(MediaPlayer mediaPlayer);

    void clearDisplay(MediaPlayer mediaPlayer);
}
