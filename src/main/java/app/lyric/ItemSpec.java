/*
 * Immutable holder that pairs a provider Class with label and preview resource ids, set once in
 * the constructor and read through getters.
 */
package app.lyric;

/**
 * A widget type with its label and preview image.
 */
public class ItemSpec {
    private Class providerClass;
    private int labelRes;
    private int previewRes;

    /**
     * The values are stored without checks, so a null class passes straight through to callers.
     */
    public ItemSpec(Class providerClass, int labelRes, int previewRes) {
        this.providerClass = providerClass;
        this.labelRes = labelRes;
        this.previewRes = previewRes;
    }

    public int getPreviewRes() {
        return this.previewRes;
    }

    public int getLabelRes() {
        return this.labelRes;
    }

    public Class getProviderClass() {
        return this.providerClass;
    }
}
