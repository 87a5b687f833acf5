/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;

import java.util.HashMap;

public class Element {
    private final HashMap<Name, String> attributes = new HashMap<Name, String>();

    public String getAttribute(Name name) {
        return attributes.get(name);
    }

    public void putAttribute(Name name, String value) {
        attributes.put(name, value);
    }
}
