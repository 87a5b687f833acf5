/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xmleditapp.cmd.process;

public class TransformItem implements ProcessCommandItem {
    private final String lastSubstitutedParameters[];

    /**
     * @param lastSubstitutedParameters name/value pairs of the last run.
     */
    public TransformItem(String... lastSubstitutedParameters) {
        this.lastSubstitutedParameters = lastSubstitutedParameters;
    }

    public String[] getLastSubstitutedParameters() {
        return lastSubstitutedParameters;
    }
}
