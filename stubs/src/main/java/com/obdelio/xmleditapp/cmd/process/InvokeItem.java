/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xmleditapp.cmd.process;

import com.obdelio.xml.doc.Document;

import java.util.Arrays;
import java.util.List;

public class InvokeItem implements ProcessCommandItem {
    private final String methodName;
    private final String arguments[];

    public InvokeItem(String methodName, String... arguments) {
        this.methodName = methodName;
        this.arguments = arguments;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getArguments() {
        return arguments;
    }

    /**
     * The stand-in substitutes no variable: the arguments are added as they are.
     */
    public static void addOptions(String args[], Document doc, List<String> list) {
        list.addAll(Arrays.asList(args));
    }
}
