/*
 * Loads and saves the chosen subtitle languages, kept in SettingsManager as one string of
 * "code,name" pairs joined by ";". getSavedLanguages parses that string into Language objects.
 * With nothing saved it returns matches for the device locale, and when no pair parses it returns
 * Language.getDefault(). saveLanguages writes the same format back.
 */
package app.subtitle;

import android.text.TextUtils;

import com.lb.country.Language;

import settings.SettingsManager;

import util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SubtitleLanguages {

    /**
     * Language part of the default Locale, such as "en" for en_US, or null if the lookup throws.
     */
    private static String getCurrentLanguageCode() {
        try {
            Locale locale = Locale.getDefault();
            return locale.getLanguage().toLowerCase(locale);
        } catch (Exception e) {
            return null;
        }
    }

    public static List getDefaultLanguages() {
        return language.LanguageHelper.getInstance(util.AppHolder.getInstance().getContext()).getLanguages();
    }

    public static List getSavedLanguages() {
        String save = SettingsManager.getInstance().getSubtitleLanguages();
        // With no saved value, the device language code and Language.getDefault() go to
        // LanguageHelper.matchLanguages, and a copy of the result is returned.
        if (TextUtils.isEmpty(save)) {
            String longName = getCurrentLanguageCode();
            List languages = language.LanguageHelper.getInstance(util.AppHolder.getInstance().getContext()).matchLanguages(longName, Language.getDefault());
            return util.ListUtils.copyOf(languages);
        }
        List languages = new ArrayList();
        String[] langs = save.split(";");
        if (ArrayUtils.length(langs) > 0) {
            for (String lang : langs) {
                String[] split = lang.split(",");
                // A pair is kept only if it has exactly two parts: "en,English" gives one
                // Language, while "en" or "a,b,c" is skipped.
                if (ArrayUtils.length(split) == 2) {
                    Language language = new Language();
                    language.setCode(split[0]);
                    language.setName(split[1]);
                    languages.add(language);
                }
            }
        }
        // Guarantees the list returned from a saved string is never empty.
        if (languages.isEmpty()) {
            languages.add(Language.getDefault());
        }
        return languages;
    }

    /**
     * en/English and fr/French become "en,English;fr,French". When len is 0 the stored string is
     * empty, which getSavedLanguages treats as nothing saved.
     */
    public static void saveLanguages(List list) {
        StringBuilder sb = new StringBuilder();
        int len = util.ListUtils.size(list);
        for (int i = 0; i < len; i++) {
            Language language = (Language) list.get(i);
            sb.append(language.getCode());
            sb.append(",");
            sb.append(language.getName());
            if (i < len - 1) {
                sb.append(";");
            }
        }
        SettingsManager.getInstance().setSubtitleLanguages(sb.toString());
    }
}
