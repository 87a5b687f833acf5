/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xmleditapp.cmd.process;

import com.obdelio.xmledit.gadget.Command;

public class ProcessCommand implements Command {
    private final ProcessCommandItem items[];

    public ProcessCommand(ProcessCommandItem... items) {
        this.items = items;
    }

    public ProcessCommandItem[] getItems() {
        return items;
    }
}
