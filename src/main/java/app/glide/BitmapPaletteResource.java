package app.glide;

import f3.k_2;

import l2.v_2;

public class BitmapPaletteResource implements v_2 {

    private final BitmapPalette info;
    private final m2.d_2 bitmapPool;

    public BitmapPaletteResource(BitmapPalette info, m2.d_2 bitmapPool) {
        this.info = info;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Class<BitmapPalette> b() {
        return BitmapPalette.class;

    }

    @Override
    public BitmapPalette get() {
        return info;
    }

    @Override
    public int getSize() {
        // The reported size counts only the main bitmap, not the blurred one.
        return k_2.h(info.getBitmap());
    }

    @Override
    public void a() {
        // On release, only the main bitmap goes back to the pool; the blurred bitmap is not
        // returned to it.
        bitmapPool.c(this.info.getBitmap());
    }
}
