/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xml.name;

import java.util.Objects;

public final class Name {
    public static final Name XML_LANG =
        new Name("http://www.w3.org/XML/1998/namespace", "lang");

    public final String namespace;
    public final String localPart;

    public Name(String namespace, String localPart) {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Name
            && Objects.equals(namespace, ((Name) other).namespace)
            && localPart.equals(((Name) other).localPart);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, localPart);
    }
}
