package message;

import java.util.List;

/**
 * Bus event posted when the saved subtitle search languages change; it carries the new list.
 */
public class LanguageChangeEvent {

    private final List languages;

    public LanguageChangeEvent(List languages) {
        // The list is kept as given, not copied, so later changes to it show through getLanguages.
        this.languages = languages;
    }

    public List getLanguages() {
        return languages;
    }
}
