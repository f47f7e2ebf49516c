package filedelete;

/**
 * One file to delete: its path, plus the caller's data for the item, handed back unchanged in the
 * per-item callback.
 */
public class DeleteItem {
    private final String path;
    private final Object data;

    /**
     * Data may be any object or null; this class only returns it.
     */
    public DeleteItem(String path, Object data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public Object getData() {
        return data;
    }
}
