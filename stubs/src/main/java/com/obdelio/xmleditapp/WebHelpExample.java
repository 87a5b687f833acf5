/*
 * Stand-in for the XML editor: does the editor's part of its "WebHelp Compiler" process command
 * and no more.
 */
package com.obdelio.xmleditapp;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.edit.Commands;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;
import com.obdelio.xmleditapp.cmd.process.TransformItem;
import com.obdelio.xmleditext.whc.CompileWebHelp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Usage: WebHelpExample SOURCE_DIR OUT_DIR [LANG [NAME VALUE]...]
 * <p>
 * Copies the files of SOURCE_DIR (XHTML pages, whc_toc.xml and whc_index.xml) into OUT_DIR, as
 * the editor's conversion would leave them, then compiles OUT_DIR into a WebHelp as the process
 * command would, with LANG as the language of the document and the NAME VALUE pairs as the
 * parameters of its transform item.
 */
public final class WebHelpExample {
    private WebHelpExample() {
    }

    public static void main(String args[]) throws IOException {
        if (args.length < 2 || args.length > 2 && args.length % 2 == 0) {
            System.err.println(
                "Usage: WebHelpExample SOURCE_DIR OUT_DIR [LANG [NAME VALUE]...]");
            System.exit(2);
        }

        File outDir = new File(args[1]);
        outDir.mkdirs();
        for (File file : new File(args[0]).listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(outDir, file.getName()).toPath(),
                           StandardCopyOption.REPLACE_EXISTING,
                           StandardCopyOption.COPY_ATTRIBUTES);
            }
        }

        Element root = new Element();
        if (args.length > 2) {
            root.putAttribute(Name.XML_LANG, args[2]);
        }

        String params[] = (args.length > 3) ?
            Arrays.copyOfRange(args, 3, args.length) : new String[0];
        Commands.register("WebHelp Compiler",
                          new ProcessCommand(new TransformItem(params)));

        Console console = (message, type) ->
            System.out.println(type + ": " + message);
        try {
            CompileWebHelp.compile(
                new String[] {"-processcommand", "WebHelp Compiler"},
                outDir, console, new Document(root));
        } catch (ProcessCommandItemException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
