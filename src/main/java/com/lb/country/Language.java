package com.lb.country;

import java.util.Locale;

/**
 * A language as a code (ISO 639, such as "en") and a display name. Two languages are equal when
 * their codes are equal.
 */
public class Language {
    private String code;
    private String name;

    /**
     * English, the language used when nothing else is chosen.
     */
    public static Language getDefault() {
        // Returns a new instance on each call, so a caller may change it without affecting others.
        Language language = new Language();
        language.setCode("en");
        language.setName("English");
        return language;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Language)) {
            return false;
        }
        String other = ((Language) o).code;
        // Codes compare ignoring case, so "EN" equals "en". Names play no part.
        return code == null ? other == null : code.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        // Lower-cased in Locale.ROOT so codes that differ only in case hash alike, whatever the
        // device locale, as equals requires.
        return code == null ? 0 : code.toLowerCase(Locale.ROOT).hashCode();
    }
}
