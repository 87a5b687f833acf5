/*
 * Compiles the XHTML pages of a directory into WebHelp for a process command and reports failures
 * as ProcessCommandItemException. compile first makes sure Compiler knows its template manifest
 * URL. It then reads the transform parameters last used by the named process command, which set
 * the wh- options and the TOC and index basenames. It picks a default language from the source
 * document or from the command's DITA preprocessing step. Finally it gathers the HTML files sorted
 * by modification date and passes them, with the optional TOC and index files, to
 * Compiler.compile.
 */
package com.obdelio.xmleditext.whc;

import com.obdelio.util.ArrayUtil;
import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.whc.Compiler;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmledit.cmd.spell.SpellCheckOptions;
import com.obdelio.xmledit.edit.Commands;
import com.obdelio.xmledit.gadget.Command;
import com.obdelio.xmleditapp.cmd.process.InvokeItem;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItem;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;
import com.obdelio.xmleditapp.cmd.process.TransformItem;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * XXE WebHelp Compiler.
 * <p>
 * See {@linkplain #compile compile}.
 */
public final class CompileWebHelp {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private CompileWebHelp() {
    }

    /**
     * The single-slot array is both the lock for initCompiler and the holder of the resolved URL;
     * the final reference keeps the lock object fixed while the slot is filled.
     */
    private static final URL templateManifestURL[] = new URL[1];

    /**
     * Initializes Compiler's URL of the manifest of the 
     * WebHelp template.
     * <p>
     * Best effort.
     */
    public static void initCompiler() {
        // The lock makes concurrent callers resolve the catalog URI only once; after a
        // MalformedURLException the slot stays null, so a later call tries again.
        synchronized (templateManifestURL) {
            if (templateManifestURL[0] == null) {
                try {
                    templateManifestURL[0] = XMLCatalogs.resolveURI(
                        "xxe-config:common/whc/whc_template/manifest.txt", null);
                    
                    // Reached only when resolveURI did not throw.
                    Compiler.setTemplateManifestURL(templateManifestURL[0]);
                } catch (MalformedURLException e) {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Implements the "<b>WebHelp Compiler</b>" process
     * command.
     *
     * @param args options; see usage.
     * @param contentsDir directory containing the XHTML files to be compiled.
     * @param console used to display messages to the user.
     * @param doc source document.
     */
    public static void compile(String args[], File contentsDir,
        Console console, Document doc)
        throws IOException, ProcessCommandItemException {
        
        // Called on every compile, so the manifest URL is also set when initCompiler was not
        // called earlier; after the first success this is just a null check under the lock.
        initCompiler();
        
        Compiler whc = new Compiler(console);
        
        // Display everything by default.
        whc.setVerbose(true);
        
        // Default basenames, possibly overridden by the whc-toc-basename
        // and whc-index-basename transform parameters.
        String tocBasename[] = {"whc_toc.xml"};
        String indexBasename[] = {"whc_index.xml"};
        
        // parseArgs has already shown the usage text with the specific reason, so only the generic
        // failure message is thrown here.
        if (!parseArgs(args, console, whc, tocBasename, indexBasename)) {
            throw new ProcessCommandItemException(Msg.msg("cannotCompile"));
        }
        
        // Runs after parseArgs, which has checked that args[1], the value of "-processcommand",
        // names a process command.
        setDefaultLang(whc, doc, args);

        // Collect the XHTML files found in contentsDir.
        ArrayList<File> fileList = new ArrayList<File>();
        // The extension test accepts any extension ending in "html": "a.xhtml" and "a.html" are
        // kept, while "a.htm" is not; directories with such names are dropped by the isFile test.
        for (String filename : FileUtil.checkedList(contentsDir)) {
            String ext = FileUtil.getExtension(filename);
            
            if (ext != null && ext.endsWith("html")) {
                File file = new File(contentsDir, filename);
                if (file.isFile()) {
                    fileList.add(file);
                }
            }
        }
        
        File files[] = new File[fileList.size()];
        fileList.toArray(files);
        
        // Arrays.sort on objects is stable, so files with equal modification times keep the order
        // in which the listing returned them.
        if (files.length > 1) {
            // Sort the files by modification date.
            Arrays.sort(files, COMPARE_FILES_BY_DATE);
        }

        // A missing TOC is shown as an error, but compilation still proceeds with a null TOC; a
        // missing index below is only informational.
        File toc = new File(contentsDir, tocBasename[0]);
        if (!toc.isFile()) {
            console.showMessage(Msg.msg("noTOCFile", toc),
                                Console.MessageType.ERROR);
            toc = null;
        }
        
        File index = new File(contentsDir, indexBasename[0]);
        if (!index.isFile()) {
            console.showMessage(Msg.msg("noIndexFile", index),
                                Console.MessageType.INFO);
            index = null;
        }
        
        // null means success, an empty string means Compiler.compile returned false, and a
        // non-empty string is the reason taken from a thrown exception; each non-null case becomes
        // a different message.
        String reason = null;
        
        try {
            if (!whc.compile(files, toc, index, null)) {
                reason = "";
            }
        } catch (Exception e) {
            reason = ThrowableUtil.reason(e);
        }
        
        if (reason != null) {
            if (reason.length() > 0) {
                throw new ProcessCommandItemException(
                    Msg.msg("cannotCompile2", reason));
            } else {
                throw new ProcessCommandItemException(
                    Msg.msg("cannotCompile"));
            }
        }
    }
    
    /**
     * Returns false after showing usage on the first problem. Each "-processcommand" occurrence
     * reparses that command's parameters into whc and the basename slots, so a later occurrence
     * can overwrite values set by an earlier one.
     */
    private static boolean parseArgs(String args[], Console console,
        Compiler whc, String tocBasename[], String indexBasename[]) {
        
        for (int i = 0; i < args.length; ++i) {
            String option = args[i];
            
            if ("-processcommand".equals(option)) {
                if (i + 1 >= args.length) {
                    usage(console, null);
                    return false;
                }
                
                String processCommandName = args[++i];
                
                // Get the process command by its name.
                ProcessCommand command =
                    getProcessCommand(processCommandName);
                if (command == null) {
                    usage(console,
                        Msg.msg("transformNotFound", processCommandName));
                    return false;
                }
                
                // The last substituted parameters.
                String transformParams[] = getTransformParams(command);
                if (transformParams == null) {
                    usage(console,
                        Msg.msg("transformNotFound", processCommandName));
                    return false;
                }
                
                // Prepend default WebHelp parameters.
                int n = 2*2 + transformParams.length;
                
                String allParams[] = new String[n];
                int j = 0;
                allParams[j++] = "wh-inherit-font-and-colors";
                allParams[j++] = "yes";
                allParams[j++] = "wh---navigation-font-size";
                allParams[j++] = "0.92em";
                System.arraycopy(transformParams, 0,
                                 allParams, j, transformParams.length);
                
                if (!parseTransformParams(allParams,
                                          whc,
                                          tocBasename, indexBasename)) {
                    usage(console,
                        Msg.msg("badTransformParams",
                            StringUtil.join(' ', allParams), processCommandName));
                    return false;
                }
            } else {
                usage(console, Msg.msg("unknownOption", option));
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * The reason, when given, is placed on the line above the fixed usage text, and both are shown
     * as one error message.
     */
    private static void usage(Console console, String reason) {
        String usage =
            "Usage: invoke com.obdelio.xmleditext.whc.CompileWebHelp.compile [options]\n" +
            "Options are:\n" +
            "-processcommand name Specifies the name of the process command\n" +
            "invoking this method.";

        if (reason != null) {
            usage = reason + "\n" + usage;
        }
        
        console.showMessage(usage, Console.MessageType.ERROR);
    }

    private static ProcessCommand getProcessCommand(String name) {
        ProcessCommand processCommand = null;
        
        // instanceof is false for null, so unknown names and commands that are not process
        // commands both yield null.
        Command command = Commands.getCommand(name);
        if (command != null && command instanceof ProcessCommand) {
            processCommand = (ProcessCommand) command;
        }
        
        return processCommand;
    }
    
    private static String[] getTransformParams(ProcessCommand processCommand) {
        String params[] = null;
        
        // Use the last transform item of the command.
        TransformItem item = null;
        // The loop does not break, so the last TransformItem in the command's item order is the
        // one whose parameters are used.
        for (ProcessCommandItem commandItem : processCommand.getItems()) {
            if (commandItem instanceof TransformItem) {
                item = (TransformItem) commandItem;
            }
        }
        
        if (item != null) {
            params = item.getLastSubstitutedParameters();
        }
        
        return params;
    }
    
    /**
     * Reads args as name/value pairs. Pairs whose name starts with "wh-" are copied in order into
     * whcArgs for Compiler.parseParameters. whc-toc-basename and whc-index-basename set the
     * basename slots only when their trimmed value is non-blank, and any other pair is ignored.
     * For example, the four defaults plus ("whc-toc-basename", " t.xml ") give m = 4 of n = 6, and
     * tocBasename[0] becomes "t.xml".
     */
    private static boolean parseTransformParams(String args[], Compiler whc,
        String tocBasename[], String indexBasename[]) {
        
        int n = args.length;
        
        if (n > 0) {
            String whcArgs[] = new String[n];
            int m = 0;
            
            for (int i = 0; i < n; i += 2) {
                String paramName = args[i];
                String paramValue = args[i + 1];
                
                if (paramName.startsWith("wh-")) {
                    whcArgs[m++] = paramName;
                    whcArgs[m++] = paramValue;
                } else {
                    String trimmedValue = paramValue.trim();
                    
                    if (trimmedValue.length() > 0) {
                        if ("whc-toc-basename".equals(paramName)) {
                            tocBasename[0] = trimmedValue;
                        } else if ("whc-index-basename".equals(paramName)) {
                            indexBasename[0] = trimmedValue;
                        }
                    }
                }
            }

            // When no wh- parameter is present, parseParameters is not called; when every pair was
            // a wh- pair, m equals n and no copy is made.
            if (m > 0) {
                if (m != n) {
                    // Trim whcArgs...
                    whcArgs = (String[]) ArrayUtil.trimToSize(whcArgs, m);
                }
                
                // A rejection here makes parseArgs show the badTransformParams usage message.
                if (!whc.parseParameters(whcArgs, null)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Uses the language attributes from the document's spell-check options, or xml:lang when none
     * are configured. The first attribute on the root element with a non-blank trimmed value wins,
     * and the DITA -lang option is the fallback. If neither yields a value, Compiler's default
     * language is left unchanged.
     */
    private static void setDefaultLang(
        Compiler whc, Document doc, String processCommandArgs[]) {
        
        Element rootElem = doc.getRootElement();
        
        Name langAttributes[] = null;
        SpellCheckOptions opt = (SpellCheckOptions) doc.getProperty(
            SpellCheckOptions.SPELL_CHECK_OPTIONS_PROPERTY);
        if (opt != null) {
            langAttributes = opt.languageAttributes;
        }
        if (langAttributes == null) {
            langAttributes = new Name[]{Name.XML_LANG};
        }
        
        String lang = null;
        
        for (Name name : langAttributes) {
            String value = rootElem.getAttribute(name);
            // The value is trimmed in place, so a value such as " en " is stored as "en".
            if (value == null || (value = value.trim()).length() == 0) {
                continue;
            }
            
            lang = value;
            break;
        }
        
        if (lang == null) {
            // Fall back to the -lang option of the DITA preprocessing step.
            lang = getDITADefaultLang(doc, processCommandArgs);
        }
        
        if (lang != null) {
            whc.setDefaultLanguage(lang);
        }
    }
    
    /**
     * Returns the value following the first "-lang" in the arguments of the command's first
     * InvokeItem that calls the DITA PreProcess.process method. It returns null when there is no
     * command name, no such item or no such option.
     */
    private static String getDITADefaultLang(Document doc,
        String processCommandArgs[]) {
        
        String lang = null;
        
        // processCommandArgs[1], the value of "-processcommand", is looked up as a command name;
        // without it there is no fallback language.
        if (processCommandArgs.length > 1) {
            ProcessCommand command = null;
            Command cmd = Commands.getCommand(processCommandArgs[1]);
            if (cmd != null && cmd instanceof ProcessCommand) {
                command = (ProcessCommand) cmd;
            }
            
            InvokeItem item = null;
            
            if (command != null) {
                for (ProcessCommandItem commandItem : command.getItems()) {
                    if (commandItem instanceof InvokeItem) {
                        InvokeItem invoke = (InvokeItem) commandItem;
                        if ("com.obdelio.xmleditext.dita.PreProcess.process".equals(
                             invoke.getMethodName())) {
                            item = invoke;
                            break;
                        }
                    }
                }
            }
            
            if (item != null) {
                String args[] = item.getArguments();
                ArrayList<String> arguments = new ArrayList<String>();
                // The list searched below is the one addOptions fills from the item's raw
                // arguments and the document, not the raw arguments themselves.
                InvokeItem.addOptions(args, doc, arguments);
                
                for (int i = 0, n = arguments.size(); i < n; ++i) {
                    if ("-lang".equals(arguments.get(i))) {
                        // When "-lang" is the last argument it has no value, lang stays null and
                        // the search still stops.
                        if (i + 1 < n) {
                            lang = arguments.get(i + 1);
                        }
                        break;
                    }
                }
            }
        }
        
        return lang;
    }
    
    /**
     * Compares two File's using a rather shallow test: lastModified().
     */
    private static final class CompareFilesByDate
        implements Comparator<File> {

        /**
         * Reduces the difference of the two modification times to -1, 0 or 1, giving ascending
         * order from the oldest file to the newest.
         */
        public int compare(File a, File b) {
            long delta = a.lastModified() - b.lastModified();
            if (delta < 0) {
                return -1;
            }
            if (delta > 0) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * The comparator holds no state, so this one shared instance serves every sort.
     */
    private static final CompareFilesByDate COMPARE_FILES_BY_DATE =
        new CompareFilesByDate();
}
