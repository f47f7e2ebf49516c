/*
 * VideoOutput that pairs an optional Surface with an integer mode. Each factory method fixes the
 * mode: 1 and 2 come with a surface, while 0, 3 and 4 have none. applySurface hands the stored
 * surface to a MediaPlayer, and clearDisplay always clears the player's display holder.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.Surface;

public class SurfaceOutput implements VideoOutput
{
    private final Surface surface;
    private final int mode;

    public SurfaceOutput(Surface surface, int mode)
    {
        this.surface = surface;
        this.mode = mode;
    }

    public static SurfaceOutput createDetached()
    {
        return new SurfaceOutput(null, 4);
    }

    public static SurfaceOutput createEmpty()
    {
        return new SurfaceOutput(null, 0);
    }

    public static SurfaceOutput createSurface(Surface surface)
    {
        return new SurfaceOutput(surface, 1);
    }

    public static SurfaceOutput createNoSurface()
    {
        return new SurfaceOutput(null, 3);
    }

    public static SurfaceOutput createSurfaceAlt(Surface surface)
    {
        return new SurfaceOutput(surface, 2);
    }

    @Override
    public int getMode()
    {
        return mode;
    }

    @Override
    public void applySurface(MediaPlayer mediaPlayer)
    {
        // For the surfaceless factories this passes null, which detaches any current surface from
        // the player.
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void clearDisplay(MediaPlayer mediaPlayer)
    {
        mediaPlayer.setDisplay(null);
    }
}
