/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xmledit.edit;

import com.obdelio.xmledit.gadget.Command;

import java.util.HashMap;

public final class Commands {
    private Commands() {
    }

    private static final HashMap<String, Command> commands =
        new HashMap<String, Command>();

    public static synchronized void register(String name, Command command) {
        commands.put(name, command);
    }

    public static synchronized Command getCommand(String name) {
        return commands.get(name);
    }
}
