package language;

import android.content.Context;
import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Languages by ISO 639 code, named in the language the app shows: the full list (for choosing
 * subtitle languages), the languages that match a code, and the display name of a code such as a
 * media track carries ("en" or "eng").
 */
public class LanguageHelper {
    /**
     * volatile so the double-checked lock below never hands out a partly built instance.
     */
    private static volatile LanguageHelper instance;

    private final Context context;

    private LanguageHelper(Context context) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * context is used only on the first call; later calls ignore it.
     */
    public static LanguageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageHelper.class) {
                if (instance == null) {
                    instance = new LanguageHelper(context);
                }
            }
        }
        return instance;
    }

    /** The locale the names are given in: the one of the app's resources. */
    private Locale getDisplayLocale() {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Every ISO 639-1 language with a known name, sorted by name.
     */
    public List getLanguages() {
        Locale displayLocale = getDisplayLocale();
        List<Language> languages = new ArrayList<>();
        for (String code : Locale.getISOLanguages()) {
            String name = new Locale(code).getDisplayLanguage(displayLocale);
            // Java returns the code itself when it knows no name, so such languages are left out.
            if (!TextUtils.isEmpty(name) && !name.equals(code)) {
                Language language = new Language();
                language.setCode(code);
                language.setName(name);
                languages.add(language);
            }
        }
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language a, Language b) {
                // compareToIgnoreCase compares characters, not locale collation, so accented names
                // may sort out of alphabet order.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return languages;
    }

    /**
     * The languages whose code is code (two or three letters, any case); just fallback when
     * there is none or code is empty.
     */
    public List matchLanguages(String code, Language fallback) {
        List<Language> matched = new ArrayList<>();
        String iso3 = toIso3(code);
        if (iso3 != null) {
            // Builds the full list anew on each call.
            for (Object item : getLanguages()) {
                Language language = (Language) item;
                // Both sides become three-letter codes, so "en", "EN" and "eng" match one another.
                if (iso3.equals(toIso3(language.getCode()))) {
                    matched.add(language);
                }
            }
        }
        if (matched.isEmpty() && fallback != null) {
            matched.add(fallback);
        }
        return matched;
    }

    /**
     * The name of the language with code (two or three letters); defaultCode stands in for an
     * empty code, and a code without a known name is returned as it is.
     */
    public String getDisplayLanguage(String code, String defaultCode) {
        if (TextUtils.isEmpty(code)) {
            code = defaultCode;
        }
        // Both code and defaultCode empty give "".
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String name = new Locale(code).getDisplayLanguage(getDisplayLocale());
        // An unknown code comes back as the code rather than a name.
        return TextUtils.isEmpty(name) ? code : name;
    }

    /** The three-letter code of code, so "en" and "eng" compare equal; null for an empty code. */
    private static String toIso3(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            // getISO3Language throws when no three-letter code is known; the lowercased input is
            // then used, so such a code still matches itself.
            return new Locale(code).getISO3Language().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return code.toLowerCase(Locale.ROOT);
        }
    }
}
