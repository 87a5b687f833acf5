/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xml.resolve;

import java.net.MalformedURLException;
import java.net.URL;

public final class XMLCatalogs {
    private XMLCatalogs() {
    }

    /**
     * "xxe-config:PATH" resolves to the class-path resource /PATH, which stands for the
     * editor's configuration; any other URI is resolved against base.
     */
    public static URL resolveURI(String uri, URL base)
        throws MalformedURLException {
        if (uri.startsWith("xxe-config:")) {
            return XMLCatalogs.class.getResource(
                "/" + uri.substring("xxe-config:".length()));
        }
        return new URL(base, uri);
    }
}
