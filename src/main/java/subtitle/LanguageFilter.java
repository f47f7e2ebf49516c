package subtitle;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.subtitle.SubtitleLanguages;

/**
 * What subtitle files are kept: the file types the player reads, and the language codes chosen
 * for subtitle downloads.
 */
public final class LanguageFilter {

    /** The subtitle types {@link SubtitleLoader} decodes, with their dots. */
    private static final String[] SUBTITLE_EXTENSIONS = {".srt", ".ass", ".ssa", ".vtt", ".ttml", ".dfxp", ".xml"};

    private LanguageFilter() {
    }

    /**
     * The codes (ISO 639, such as "en") of the languages chosen for subtitle downloads, in upper
     * or lower case.
     */
    public static List<String> getLanguageCodes(boolean upperCase) {
        List<String> codes = new ArrayList<>();
        for (Object item : SubtitleLanguages.getSavedLanguages()) {
            // Every saved item is cast to Language; an item of any other type throws
            // ClassCastException.
            String code = ((Language) item).getCode();
            if (code != null) {
                // Locale.ROOT keeps the case mapping the same on every device locale, such as
                // Turkish with its dotted and dotless i.
                codes.add(upperCase ? code.toUpperCase(Locale.ROOT) : code.toLowerCase(Locale.ROOT));
            }
        }
        return codes;
    }

    /**
     * The lower-case file extensions, with their dots (".srt"), of subtitle files; with includeLrc
     * also ".lrc" for lyric files.
     */
    public static Collection<String> getExtensions(boolean includeLrc) {
        // A new mutable list on every call, so callers may add to it.
        List<String> extensions = new ArrayList<>();
        for (String extension : SUBTITLE_EXTENSIONS) {
            extensions.add(extension);
        }
        if (includeLrc) {
            // ".lrc" always comes last, after the subtitle types.
            extensions.add(".lrc");
        }
        return extensions;
    }
}
