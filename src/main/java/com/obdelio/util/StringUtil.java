/*
 * Joins strings with a one-character separator, e.g. ',' and {"a", "b"} give "a,b".
 */
package com.obdelio.util;

public final class StringUtil
{
    private StringUtil()
    {
    }

    public static String join(char separator, String[] strings)
    {
        return String.join(String.valueOf(separator), strings);
    }
}
