package app.lyric;

/**
 * Holds a type with a minimum and maximum size.
 */
public class ItemSpec {
    private Class type;
    private int minSize;
    private int maxSize;

    public ItemSpec(Class cls, int i, int i2) {
        this.type = cls;
        this.minSize = i;
        this.maxSize = i2;
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public int getMinSize() {
        return this.minSize;
    }

    public Class getType() {
        return this.type;
    }
}
