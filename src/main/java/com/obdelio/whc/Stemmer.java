/*
 * Wraps a Snowball stemmer chosen from a language code. create maps the code to a language name,
 * loads the matching stemmer class by reflection and returns null when the code is unknown or
 * loading fails; stem then runs words through it.
 */
package com.obdelio.whc;

import org.tartarus.snowball.SnowballStemmer;

final class Stemmer
{
    public final String langCode;
    public final String langName; // lower case
    private final SnowballStemmer stemmer;

    public static Stemmer create(String langCode)
    {
        String langName = null;

        // Only the first two characters count, lowercased, so "en-US" and "EN" both become "en"
        // and load org.tartarus.snowball.ext.englishStemmer; a null or unlisted code leaves
        // langName null.
        if (langCode != null) {
            if (langCode.length() > 2)
                langCode = langCode.substring(0, 2);
            langCode = langCode.toLowerCase();

            if ("da".equals(langCode)) langName = "danish";
            else if ("nl".equals(langCode)) langName = "dutch";
            else if ("en".equals(langCode)) langName = "english";
            else if ("fi".equals(langCode)) langName = "finnish";
            else if ("fr".equals(langCode)) langName = "french";
            else if ("de".equals(langCode)) langName = "german";
            else if ("hu".equals(langCode)) langName = "hungarian";
            else if ("it".equals(langCode)) langName = "italian";
            else if ("no".equals(langCode)) langName = "norwegian";
            else if ("pt".equals(langCode)) langName = "portuguese";
            else if ("ro".equals(langCode)) langName = "romanian";
            else if ("ru".equals(langCode)) langName = "russian";
            else if ("es".equals(langCode)) langName = "spanish";
            else if ("sv".equals(langCode)) langName = "swedish";
            else if ("tr".equals(langCode)) langName = "turkish";
        }

        SnowballStemmer stemmer = null;
        if (langName != null) {
            // Any failure to find or construct the class is swallowed, so create returns null
            // instead of throwing.
            try {
                String className = "org.tartarus.snowball.ext." +
                    langName + "Stemmer";
                stemmer = (SnowballStemmer)
                    Class.forName(className).getDeclaredConstructor().
                    newInstance();
            } catch (Throwable e) {
            }
        }

        if (stemmer != null)
            return new Stemmer(langCode, langName, stemmer);
        else
            return null;
    }

    private Stemmer(String langCode, String langName, SnowballStemmer stemmer)
    {
        this.langCode = langCode;
        this.langName = langName;
        this.stemmer = stemmer;
    }

    /**
     * Uses the wrapped stemmer's mutable current-word state across three calls, so one Stemmer
     * must not be shared by threads stemming at the same time.
     */
    public String stem(String word)
    {
        stemmer.setCurrent(word);
        stemmer.stem();
        return stemmer.getCurrent();
    }
}
