/*
 * Runs the WebHelp Classic compiler over the HTML pages of a directory. compile configures the
 * compiler and calls parseParameters, which reads the invoking process command's last transform
 * parameters to pass wh- options and to override the TOC and index file basenames. It then gathers
 * the directory's files whose extension ends in html. Failures are reported as
 * ProcessCommandItemException.
 */
package com.obdelio.xmleditext.whc;

import com.obdelio.util.ArrayUtil;
import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmledit.edit.Commands;
import com.obdelio.xmledit.gadget.Command;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItem;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;
import com.obdelio.xmleditapp.cmd.process.TransformItem;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public final class CompileWebHelp
{
    private CompileWebHelp()
    {
    }

    public static void compile(
	String[] args, File fileDir, Console console, Document doc)
	throws MalformedURLException, IOException, ProcessCommandItemException
    {
	com.obdelio.whc.Compiler compiler =
	    new com.obdelio.whc.Compiler(console);
	compiler.setVerbose(true);

	compiler.setTemplateManifest(XMLCatalogs.resolveURI(
	    "xxe-config:common/whc/whc_template/file.list", null));

	// Default basenames; may be replaced by the whc-toc-basename and
	// whc-index-basename parameters. See parseParameters().
	String[] tocFileName = { "whc_toc.xml" };
	// One-element arrays serve as output parameters so parseParameters can replace these names.
	String[] indexFileName = { "whc_index.xml" };

	if (!parseParameters(compiler, args, tocFileName, indexFileName)) {
	    throw new ProcessCommandItemException(Msg.msg("cannotCompile"));
	}

	ArrayList<File> al = new ArrayList<File>();

	for (String name : FileUtil.checkedList(fileDir)) {
	    String extension = FileUtil.getExtension(name);
	    // endsWith accepts both html and xhtml extensions; only regular files are kept.
	    if (extension != null && extension.endsWith("html")) {
		File file = new File(fileDir, name);
		if (file.isFile()) {
		    al.add(file);
		}
	    }
	}

	File[] htmlFiles = new File[al.size()];
	al.toArray(htmlFiles);

	File tocFile = new File(fileDir, tocFileName[0]);
	if (!tocFile.isFile()) {
	    String msg = Msg.msg("noTOCFile", tocFile);
	    console.showMessage(msg, Console.MessageType.ERROR);
	    // A missing TOC is reported as an error, yet compilation still proceeds with a null TOC
	    // file, while a missing index is only informational.
	    tocFile = null;
	}

	File indexFile = new File(fileDir, indexFileName[0]);
	if (!indexFile.isFile()) {
	    String msg = Msg.msg("noIndexFile", indexFile);
	    console.showMessage(msg, Console.MessageType.INFO);
	    indexFile = null;
	}

	// errorReason stays null on success. An empty string means the compiler returned false without
	// a reason and selects the generic cannotCompile message, while an exception supplies its
	// reason for cannotCompile2.
	String errorReason = null;

	try {
	    if (!compiler.compile(
		htmlFiles, tocFile, indexFile, null)) {
		errorReason = "";
	    }
	} catch (Exception e) {
	    errorReason = ThrowableUtil.reason(e);
	}

	if (errorReason != null) {
	    if (errorReason.length() > 0) {
		throw new ProcessCommandItemException(
		    Msg.msg("cannotCompile2", errorReason));
	    } else {
		throw new ProcessCommandItemException(Msg.msg("cannotCompile"));
	    }
	}
    }

    // Returns false if the wh- parameters could not be parsed by compiler;
    // true otherwise.
    private static boolean parseParameters(com.obdelio.whc.Compiler compiler,
	String[] args, String[] tocName, String[] indexName)
    {
	if (args.length > 0) {
	    // args[0] is the name of the invoking command.
	    Command command = Commands.getCommand(args[0]);

	    if (command != null && command instanceof ProcessCommand) {
		ProcessCommand cmd = (ProcessCommand) command;

		// Use the last transform item of cmd.
		TransformItem transformItem = null;
		for (ProcessCommandItem item : cmd.getItems()) {
		    if (item instanceof TransformItem) {
			transformItem = (TransformItem) item;
		    }
		}

		if (transformItem != null) {
		    // Name/value pairs.
		    String[] params =
			transformItem.getLastSubstitutedParameters();

		    // Null parameters yield -1, so the n > 0 test skips both a null and an empty array.
		    int n = params == null ? -1 : params.length;
		    if (n > 0) {
			String[] whParams = new String[n];
			int i = 0;
			for (int j = 0; j < n; j += 2) {
			    String name = params[j];
			    String value = params[j+1];
			    // wh- names and values go unchanged to the compiler; other values are trimmed and
			    // ignored when blank. Example: {wh-foo, x, whc-toc-basename, t.xml} yields
			    // whParams {wh-foo, x} and a TOC name of t.xml.
			    if (name.startsWith("wh-")) {
				whParams[i++] = name;
				whParams[i++] = value;
			    } else {
				value = value.trim();
				if (value.length() > 0) {
				    if ("whc-toc-basename".equals(name)) {
					tocName[0] = value;
				    } else if (
					"whc-index-basename".equals(name)) {
					indexName[0] = value;
				    }
				}
			    }
			}

			// When no wh- pair was found, the compiler is not asked to parse anything and true is
			// returned.
			if (i > 0) {
			    if (i != n) {
				whParams = (String[]) ArrayUtil.trimToSize(
				    whParams, i);
			    }

			    return compiler.parseParameters(whParams, null);
			}
		    }
		}
	    }
	}

	return true;
    }
}
