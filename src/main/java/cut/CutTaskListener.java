package cut;

/**
 * Told on the main thread how a {@link CutTask} goes.
 */
public interface CutTaskListener {

    /**
     * @param progress the share of the span written so far, from 0 to 1
     */
    void onCutProgress(float progress);

    /**
     * @param filePath the path of the new video, or null when the cut failed
     */
    void onCutFinished(String filePath);
}
