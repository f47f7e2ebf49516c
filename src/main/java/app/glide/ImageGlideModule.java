package app.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.prisario.music.entity.MusicSet;

import java.nio.ByteBuffer;

/**
 * The app's Glide set-up: decoded bitmaps can be transcoded to BitmapPalette, track cache keys
 * ("audio://...") load the picture embedded in the audio file, and a MusicSet loads its cover.
 * Glide finds it through com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
public class ImageGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Lets requests ask for BitmapPalette as the resource class, built from the decoded
        // Bitmap.
        registry.register(Bitmap.class, BitmapPalette.class, new PaletteResourceTransformation(glide));
        // Prepended so the track keys are tried before Glide reads them as Uris.
        registry.prepend(String.class, ByteBuffer.class, new CoverModelLoader.Factory<String>());
        // Appending is enough for MusicSet, because no other loader handles it.
        registry.append(MusicSet.class, ByteBuffer.class, new CoverModelLoader.Factory<MusicSet>());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // All components are registered here, so modules declared in the manifest are not read.
        return false;
    }
}
