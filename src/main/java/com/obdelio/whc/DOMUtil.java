package com.obdelio.whc;

import org.w3c.dom.Element;

final class DOMUtil
{
    private DOMUtil()
    {
    }

    /**
     * Returns the trimmed xml:lang attribute of an element, else its lang attribute; null when
     * both are absent or blank.
     */
    public static String getXHTMLLang(Element elem)
    {
        // getAttributeNS gives an empty string for an absent attribute, so trim is always applied
        // to a string.
        String lang = elem.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang").trim();
        if (lang.length() == 0)
            lang = elem.getAttribute("lang").trim();
        return (lang.length() == 0)? null : lang;
    }
}
