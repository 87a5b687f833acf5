/*
 * Runs CompileWebHelp.compile with -processcommand and a registered ProcessCommand on pages
 * written to a temporary folder. It then checks the compiled pages, the _wh template files, the
 * search index search_db.js and the console messages. Helpers write pages and navigation files,
 * register a command under a name for each test, and pass a host document whose root may carry
 * xml:lang. One test runs the search of wh.js under Node.js to check that inflected queries find
 * their pages.
 */
package com.obdelio.xmleditext.whc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.edit.Commands;
import com.obdelio.xmleditapp.cmd.process.InvokeItem;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItem;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;
import com.obdelio.xmleditapp.cmd.process.TransformItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "WebHelp Compiler" process command, called as the editor calls it.
 */
class CompileWebHelpTest {
    @TempDir
    File dir;

    private final List<String> messages = new ArrayList<String>();
    /**
     * Each message is recorded as "TYPE: text", e.g. "ERROR: …", which the tests match with
     * startsWith, contains or equality.
     */
    private final Console console =
        (message, type) -> messages.add(type + ": " + message);

    private void writePage(String name, String lang, String title, String text)
        throws IOException {
        // When lang is null, the html element gets no xml:lang, so the language has to come from
        // the host document or the preprocessing.
        write(name, "<html xmlns=\"http://www.w3.org/1999/xhtml\"" +
              (lang == null ? "" : " xml:lang=\"" + lang + "\"") +
              "><head><title>" + title + "</title></head><body><p>" + text +
              "</p></body></html>");
    }

    private void write(String name, String text) throws IOException {
        Files.writeString(new File(dir, name).toPath(), text);
    }

    private String read(String name) throws IOException {
        return Files.readString(new File(dir, name).toPath());
    }

    /**
     * A null lang is stored as it is, so getAttribute on the root returns null just as when the
     * attribute is absent.
     */
    private static Document document(String lang) {
        Element root = new Element();
        root.putAttribute(Name.XML_LANG, lang);
        return new Document(root);
    }

    private void compile(String command, Document doc, ProcessCommandItem... items)
        throws Exception {
        Commands.register(command, new ProcessCommand(items));
        // The registered name is what -processcommand selects; dir is the folder whose pages are
        // compiled.
        CompileWebHelp.compile(new String[] {"-processcommand", command},
                               dir, console, doc);
    }

    private void compileTwoPages(String command) throws Exception {
        writePage("a.html", "en", "Overview", "Read this first.");
        writePage("b.html", "en", "Setup", "The tool is installed quickly.");
        // Pages are compiled oldest first.
        new File(dir, "a.html").setLastModified(1000000000000L);
        new File(dir, "b.html").setLastModified(2000000000000L);
        // Setup nests under Overview in the TOC; the only index entry points to b.html.
        write("whc_toc.xml", "<toc><entry title=\"Overview\" href=\"a.html\">" +
              "<entry title=\"Setup\" href=\"b.html\"/></entry></toc>");
        write("whc_index.xml",
              "<index><entry term=\"installation\" href=\"b.html\"/></index>");

        compile(command, document("en"), new TransformItem());
    }

    @Test
    void compilesFolderIntoWebHelp() throws Exception {
        compileTwoPages("toWebHelp");

        assertTrue(new File(dir, "_wh/wh.css").isFile());
        assertTrue(new File(dir, "_wh/wh.js").isFile());
        String page = read("b.html");
        assertTrue(page.contains("<a href=\"a.html\">Overview</a>"), page);
        // The index entry is labelled by its term attribute.
        assertTrue(page.contains("<a href=\"b.html\">installation</a>"), page);
        assertTrue(page.contains("The tool is installed quickly."), page);
        String searchDB = read("_wh/search_db.js");
        assertTrue(searchDB.contains("/*0*/ \"Overview\""), searchDB);
        assertTrue(searchDB.contains("/*1*/ \"Setup\""), searchDB);
        // "installed" is stemmed to "instal" and occurs only on page 1, b.html.
        assertTrue(searchDB.contains("\"instal\": [1]"), searchDB);
    }

    @Test
    void searchesInflectedWordsInTheBrowser() throws Exception {
        compileTwoPages("toWebHelpSearch");

        // The search function of wh.js, run on search_db.js; prints the pages found for each
        // query.
        Process node = new ProcessBuilder("node", "-e",
            "const vm = require('vm'), fs = require('fs');" +
            "vm.runInThisContext(fs.readFileSync('_wh/wh.js', 'utf8') + '\\n' +" +
            "    fs.readFileSync('_wh/search_db.js', 'utf8'));" +
            "console.log(process.argv.slice(1).map(query => wh.searchPages(query)" +
            "    .map(page => wh.search_baseNameList[page]).join()).join('|'));",
            "Installing tools", "zebra")
            .directory(dir).redirectErrorStream(true).start();
        // The output holds one comma-joined list of base names per query, joined by '|'.
        // "Installing tools" finds b.html through the stem "instal", and "zebra" finds nothing,
        // which leaves the empty part after '|'.
        String found = new String(node.getInputStream().readAllBytes()).trim();

        assertEquals("b.html|", found);
    }

    @Test
    void rejectsBadArgumentsWithUsage() throws Exception {
        // "maybe" is neither yes nor no, so this command's parameter is refused.
        Commands.register("badParameter", new ProcessCommand(
            new TransformItem("wh-index-numbers", "maybe")));
        // A missing command, a missing command name, an unregistered name and a refused parameter
        // must each throw and end with a usage message.
        String argsList[][] = {
            {"-verbose"},
            {"-processcommand"},
            {"-processcommand", "noSuchCommand"},
            {"-processcommand", "badParameter"}
        };
        for (String args[] : argsList) {
            // Clearing for each case leaves only the last case's messages, the refused
            // parameter's, for the check after the loop.
            messages.clear();
            assertThrows(ProcessCommandItemException.class,
                () -> CompileWebHelp.compile(args, dir, console, document("en")));
            String last = messages.get(messages.size() - 1);
            assertTrue(last.startsWith("ERROR: ") && last.contains("Usage: "), last);
        }
        assertTrue(messages.get(0).contains("wh-index-numbers"), messages.get(0));
    }

    @Test
    void compilesWithoutTOC() throws Exception {
        writePage("a.html", "en", "Overview", "Read this first.");

        compile("noTOC", document("en"), new TransformItem());

        // A missing whc_toc.xml is reported as an error, yet the page is still written with a
        // navigation pane that has no wh-toc section.
        assertTrue(messages.contains(
            "ERROR: " + Msg.msg("noTOCFile", new File(dir, "whc_toc.xml"))), messages.toString());
        String page = read("a.html");
        assertTrue(page.contains("wh-navigation") && !page.contains("wh-toc"), page);
    }

    private String compileWithDITALang(Document doc) throws Exception {
        // The page carries no xml:lang, so only the host document's root or the -lang fr of the
        // preprocessing can set the language.
        writePage("a.html", null, "Installation", "Les installations.");

        compile("toWebHelpDITA", doc,
                new InvokeItem("com.obdelio.xmleditext.dita.PreProcess.process",
                               "-lang", "fr"),
                new TransformItem());
        return read("_wh/search_db.js");
    }

    @Test
    void fallsBackOnTheLangOfTheDITAPreprocessing() throws Exception {
        String searchDB = compileWithDITALang(document(null));
        // With no language on the root, French stemming applies, and "installations" is indexed as
        // "install".
        assertTrue(searchDB.contains("\"install\": [0]"), searchDB);
    }

    @Test
    void prefersTheLangOfTheRootElement() throws Exception {
        String searchDB = compileWithDITALang(document("en"));
        // The root's en wins over the preprocessing's fr, giving the English stem "instal".
        assertTrue(searchDB.contains("\"instal\": [0]"), searchDB);
    }
}
