/*
 * Stand-in for the XML editor, the host program that loads the WebHelp Compiler add-on and
 * cannot be had here: only the members that the add-on and WebHelpExample call.
 */
package com.obdelio.xmledit.cmd.spell;

import com.obdelio.xml.name.Name;

public final class SpellCheckOptions {
    public static final String SPELL_CHECK_OPTIONS_PROPERTY = "SpellCheckOptions";

    public Name languageAttributes[];
}
