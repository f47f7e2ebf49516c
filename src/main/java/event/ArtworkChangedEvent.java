package event;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * Event sent through AudioController when new artwork is chosen for a request that is not saved
 * to the library; a null path means the artwork was reset.
 */
public class ArtworkChangedEvent {

    private final ArtworkRequest request;
    private final String path;

    public ArtworkChangedEvent(ArtworkRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    /**
     * Null when the artwork was reset; listeners must check for null before using it as a path.
     */
    public String getPath() {
        return path;
    }
}
