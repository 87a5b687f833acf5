package com.obdelio.whc;

final class Util
{
    private Util()
    {
    }

    /**
     * Appends s as a double-quoted JavaScript string literal. Backslash, double quote, control
     * characters and all characters past ASCII are escaped as \\uXXXX, so the output is plain
     * ASCII.
     */
    public static void appendJSString(String s, StringBuilder buf)
    {
        buf.append('"');
        for (int i = 0, n = s.length(); i < n; ++i) {
            char c = s.charAt(i);
            // This works per UTF-16 unit, so a character outside the BMP becomes two escapes, one
            // for each surrogate.
            if (c == '\\' || c == '"' || c < 0x20 || c > 0x7E)
                buf.append(String.format("\\u%04X", (int) c));
            else
                buf.append(c);
        }
        buf.append('"');
    }
}
