package com.obdelio.util;

import java.util.Locale;

public final class LocaleUtil
{
    private LocaleUtil()
    {
    }

    /**
     * Converts a language code such as "en", "en-US" or "en_US" to a Locale. Null or blank gives
     * Locale.ROOT.
     */
    public static Locale getLocale(String lang)
    {
        if (lang == null || (lang = lang.trim()).length() == 0)
            return Locale.ROOT;
        // forLanguageTag expects hyphens, so "en_US" is turned into "en-US" before parsing.
        return Locale.forLanguageTag(lang.replace('_', '-'));
    }
}
