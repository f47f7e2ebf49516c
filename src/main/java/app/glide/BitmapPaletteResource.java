/*
 * Wraps a BitmapPalette as a Glide resource, so the cache sizes it by its main bitmap and gives
 * that bitmap back to the pool on release.
 */
package app.glide;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public class BitmapPaletteResource implements Resource<BitmapPalette> {

    private final BitmapPalette info;
    private final BitmapPool bitmapPool;

    public BitmapPaletteResource(BitmapPalette info, BitmapPool bitmapPool) {
        this.info = info;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Class<BitmapPalette> getResourceClass() {
        return BitmapPalette.class;

    }

    @Override
    public BitmapPalette get() {
        return info;
    }

    @Override
    public int getSize() {
        return Util.getBitmapByteSize(info.getBitmap());
    }

    @Override
    public void recycle() {
        // Only the main bitmap goes back to the pool, and the wrapped BitmapPalette still refers
        // to it, so it must not be drawn after this.
        bitmapPool.put(this.info.getBitmap());
    }
}
