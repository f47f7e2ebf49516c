package imageloader;

import com.prisario.mediaplayer.entity.MediaSet;

import image.ImageRequest;

/**
 * The cover of a video folder: the thumbnail of the folder's cover file.
 */
public class FolderImageRequest extends ImageRequest {

    public FolderImageRequest(MediaSet set) {
        // A null cover path leaves the model null, and Glide then shows the default image if one
        // is set.
        path = set.getCoverPath();
    }
}
