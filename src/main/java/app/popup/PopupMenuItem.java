package app.popup;

/**
 * Row of a popup menu, identified by its title string id: a plain action, a section title (not
 * clickable), a choice with a check mark, or an entry that opens another menu (arrow).
 */
public class PopupMenuItem {
    static final int TYPE_ACTION = 0;
    static final int TYPE_TITLE = 1;
    static final int TYPE_CHECKABLE = 2;
    static final int TYPE_SUB_MENU = 3;

    private final int titleId;
    private final int type;
    private final boolean checked;

    private PopupMenuItem(int titleId, int type, boolean checked) {
        this.titleId = titleId;
        this.type = type;
        this.checked = checked;
    }

    public static PopupMenuItem create(int titleId) {
        return new PopupMenuItem(titleId, TYPE_ACTION, false);
    }

    public static PopupMenuItem createTitle(int titleId) {
        return new PopupMenuItem(titleId, TYPE_TITLE, false);
    }

    public static PopupMenuItem createCheckable(int titleId, boolean checked) {
        return new PopupMenuItem(titleId, TYPE_CHECKABLE, checked);
    }

    public static PopupMenuItem createSubMenu(int titleId) {
        return new PopupMenuItem(titleId, TYPE_SUB_MENU, false);
    }

    public int getTitleId() {
        return titleId;
    }

    int getType() {
        return type;
    }

    boolean isChecked() {
        return checked;
    }
}
