package com.obdelio.util;

public final class XMLText
{
    private XMLText()
    {
    }

    /**
     * Returns true when s is empty or contains only XML white space: space, tab, CR and LF.
     */
    public static boolean isXMLSpace(String s)
    {
        // Other Unicode white space, such as a no-break space, counts as content here.
        for (int i = 0, n = s.length(); i < n; ++i) {
            switch (s.charAt(i)) {
            case ' ':
            case '\t':
            case '\r':
            case '\n':
                break;
            default:
                return false;
            }
        }
        return true;
    }
}
