/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xml.doc;

public class Document {
    private final Element rootElement;

    public Document(Element rootElement) {
        this.rootElement = rootElement;
    }

    public Element getRootElement() {
        return rootElement;
    }

    /**
     * The stand-in document has no properties.
     */
    public Object getProperty(String key) {
        return null;
    }
}
