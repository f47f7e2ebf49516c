package volume;

/**
 * Volume level of the video player, as the progress of a volume seek bar.
 */
public class VolumeState {

    private final int progress;

    private VolumeState(int progress) {
        this.progress = progress;
    }

    public static VolumeState fromVolume(int volume) {
        return new VolumeState(volume);
    }

    public int getProgress() {
        return progress;
    }
}
