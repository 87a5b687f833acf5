package com.obdelio.whc;

import com.obdelio.util.Console;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns XHTML pages, a TOC and an index into a WebHelp: each page gets a navigation pane, and
 * the _wh/ folder beside the pages gets the template files and the search index search_db.js.
 */
public final class Compiler
{
    private static final String XHTML_NS = "http://www.w3.org/1999/xhtml";

    /**
     * The elements that a browser reading the pages as HTML accepts self-closed.
     */
    private static final List<String> VOID_ELEMENTS = Arrays.asList(
        "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param",
        "source", "track", "wbr");

    /**
     * Shared by all instances and accessed only under the class lock.
     */
    private static URL templateManifestURL;

    /**
     * Sets the template of every Compiler: a UTF-8 manifest naming one template file a line,
     * relative to the manifest's own URL.
     */
    public static synchronized void setTemplateManifestURL(URL url)
    {
        templateManifestURL = url;
    }

    private static synchronized URL getTemplateManifestURL()
    {
        return templateManifestURL;
    }

    // ------------------------------------------------------------------------

    private final Console console;
    private boolean verbose;
    private String defaultLanguage;
    private boolean inheritFontAndColors;
    private boolean indexNumbers;
    // CSS custom properties of the generated pages, by name ("--NAME").
    private final LinkedHashMap<String, String> customProperties = new LinkedHashMap<>();

    public Compiler(Console console)
    {
        this.console = console;
    }

    /**
     * When true, progress is reported as INFO messages. Errors are always reported.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * The language of the WebHelp. When none is set, the language of the first page is used.
     */
    public void setDefaultLanguage(String lang)
    {
        defaultLanguage = lang;
    }

    /**
     * Parses name/value pairs: wh-inherit-font-and-colors and wh-index-numbers, yes or no, and
     * wh---NAME, the CSS custom property --NAME of the generated pages. Any other parameter is
     * reported as an error and gives false. No parameter is relative, so baseURL is not used.
     */
    public boolean parseParameters(String[] params, URL baseURL)
    {
        // params alternates names and values: params[0] is a name and params[1] is its value.
        for (int i = 0; i < params.length; i += 2) {
            String name = params[i];
            String value = params[i + 1];
            // Only lower-case "yes" and "no" are accepted, so "Yes" is reported as an error.
            boolean yesNo = "yes".equals(value) || "no".equals(value);

            // substring(3) keeps the two leading hyphens: "wh---main-color" stores "--main-color".
            // A repeated name replaces the earlier value but keeps its first position.
            if (name.startsWith("wh---"))
                customProperties.put(name.substring(3), value);
            else if ("wh-inherit-font-and-colors".equals(name) && yesNo)
                inheritFontAndColors = "yes".equals(value);
            else if ("wh-index-numbers".equals(name) && yesNo)
                indexNumbers = "yes".equals(value);
            else {
                // This is also reached by a known flag whose value is not exactly yes or no.
                error("Bad WebHelp parameter \"" + name + "\" with value \"" + value + "\".");
                // Parameters applied before the bad one stay set.
                return false;
            }
        }
        return true;
    }

    /**
     * Compiles the pages into a WebHelp written to outDir, or, when outDir is null, in place in
     * the folder of the first page. A null tocFile or indexFile leaves that section out of the
     * navigation pane. Errors that are not exceptions are reported and give false.
     */
    public boolean compile(File[] pages, File tocFile, File indexFile, File outDir)
        throws Exception
    {
        // Read once, so the whole compile uses one template even if the URL is set again
        // meanwhile.
        URL manifestURL = getTemplateManifestURL();
        if (pages.length == 0) {
            error("There is no XHTML page to compile.");
            return false;
        }
        if (manifestURL == null) {
            error("The manifest of the WebHelp template has not been set.");
            return false;
        }
        // Pages are written into outDir by file name alone. In place, that overwrites the source
        // pages in the first page's folder.
        if (outDir == null)
            outDir = pages[0].getAbsoluteFile().getParentFile();

        // Every page is parsed and checked before anything is written, so a page that is not XHTML
        // leaves no output.
        DocumentBuilder builder = newDocumentBuilder();
        Document[] docs = new Document[pages.length];
        for (int i = 0; i < pages.length; ++i) {
            // Malformed XML throws here instead of giving false.
            docs[i] = builder.parse(pages[i]);
            // Elements are looked up by namespace, so a page whose elements are outside the XHTML
            // namespace fails here.
            if (getXHTMLElement(docs[i], "head") == null ||
                getXHTMLElement(docs[i], "body") == null) {
                error("\"" + pages[i] + "\" is not an XHTML page.");
                return false;
            }
        }

        File whDir = new File(outDir, "_wh");
        // Existing template files in _wh/ are replaced.
        copyTemplate(manifestURL, whDir);

        String language = defaultLanguage;
        if (language == null)
            language = DOMUtil.getXHTMLLang(docs[0].getDocumentElement());
        // Stemmer.create may give null. Words are then indexed unstemmed and the browser stemmer
        // is written as null.
        Stemmer stemmer = Stemmer.create(language);

        // One collector and one stemmer for the whole WebHelp; page i is index i.
        SearchInfo searchInfo = new SearchInfo();
        WordCollector collector = new WordCollector();
        for (int i = 0; i < pages.length; ++i) {
            Element title = getXHTMLElement(docs[i], "title");
            searchInfo.baseNameList.add(pages[i].getName());
            // A page without a title gets an empty title, so the lists stay aligned with page
            // indexes.
            searchInfo.titleList.add((title == null)? "" : title.getTextContent().trim());
            // Pages are collected in increasing index order, which collectWord relies on.
            collector.collect(docs[i].getDocumentElement(), language, i, stemmer, indexNumbers,
                searchInfo.wordMap);
        }

        // The pane is built once in a scratch document and imported into each page, so every page
        // gets its own copy.
        Element navigation = createNavigation(builder.newDocument(),
            (tocFile == null)? null : builder.parse(tocFile),
            (indexFile == null)? null : builder.parse(indexFile));
        for (int i = 0; i < pages.length; ++i) {
            addNavigation(docs[i], navigation);
            File outFile = new File(outDir, pages[i].getName());
            writePage(docs[i], outFile);
            info("Compiled page \"" + outFile + "\".");
        }

        File searchFile = new File(whDir, "search_db.js");
        String stemmerJS = (stemmer == null)? null : getStemmerJS(stemmer);
        Files.writeString(searchFile.toPath(), searchInfo.toJS(stemmerJS),
            StandardCharsets.UTF_8);
        info("Wrote search index \"" + searchFile + "\".");
        return true;
    }

    private void info(String message)
    {
        if (verbose)
            console.showMessage(message, Console.MessageType.INFO);
    }

    private void error(String message)
    {
        console.showMessage(message, Console.MessageType.ERROR);
    }

    private void copyTemplate(URL manifestURL, File whDir)
        throws IOException
    {
        String manifest;
        try (InputStream in = manifestURL.openStream()) {
            manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // Lines are split on LF only. trim removes a CR left by CRLF line ends, and blank lines
        // are skipped.
        for (String line : manifest.split("\n")) {
            String name = line.trim();
            if (name.length() == 0)
                continue;

            // A name may contain subfolders, which are created first.
            File file = new File(whDir, name);
            file.getParentFile().mkdirs();
            // Each name is resolved against the manifest URL, so template files are found relative
            // to the manifest.
            try (InputStream in = new URL(manifestURL, name).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            info("Copied template file \"" + file + "\".");
        }
    }

    /**
     * The browser stemmer: the Snowball library of the npm package snowball, packed beside this
     * class, wrapped in a Snowball() that returns the library's stemmer for the language of
     * stemmer.
     */
    private static String getStemmerJS(Stemmer stemmer)
        throws IOException
    {
        String library;
        try (InputStream in = Compiler.class.getResourceAsStream("Snowball.min.js")) {
            // getResourceAsStream gives null rather than throwing for a missing resource.
            if (in == null)
                throw new FileNotFoundException("Snowball.min.js");
            library = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Inside the wrapper, Snowball is the library's definition. Outside it, the name is
        // rebound to the argument-free function that toJS calls.
        return "var Snowball = (function() {\n" + library + "\nreturn function() { " +
            "return Snowball(\"" + stemmer.langName + "\"); };\n})();";
    }

    private static DocumentBuilder newDocumentBuilder()
        throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and getLocalName to match XHTML
        // elements.
        factory.setNamespaceAware(true);
        // This stops the parser from fetching external DTDs. setFeature throws
        // ParserConfigurationException when a parser does not support this feature.
        factory.setFeature(
            "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder();
    }

    private static Element getXHTMLElement(Document doc, String localName)
    {
        // item(0) is null when there is no such element, and the cast keeps that null.
        return (Element) doc.getElementsByTagNameNS(XHTML_NS, localName).item(0);
    }

    // ------------------------------------------------------------------------
    // Navigation pane
    // ------------------------------------------------------------------------

    /**
     * The navigation pane has a search form, then the TOC and the index: trees of entry
     * elements, labelled by their title or term attribute. An entry with an href attribute is a
     * link, one without it is plain text.
     */
    private Element createNavigation(Document doc, Document toc, Document index)
    {
        Element navigation = doc.createElementNS(XHTML_NS, "div");
        navigation.setAttribute("class",
            inheritFontAndColors? "wh-navigation" : "wh-navigation wh-template-style");

        // The search form and its results, which wh.js handles.
        Element search = appendElement(navigation, "form", "class", "wh-search",
            "onsubmit", "wh.showSearchResults(this.elements.query.value); return false;");
        appendElement(search, "input", "type", "text", "name", "query");
        appendElement(search, "input", "type", "submit", "value", "Search");
        appendElement(navigation, "div", "id", "wh-search-results");

        if (toc != null)
            appendSection(navigation, "Contents", "wh-toc", toc.getDocumentElement(), "title");
        if (index != null)
            appendSection(navigation, "Index", "wh-index", index.getDocumentElement(), "term");
        return navigation;
    }

    private static void appendSection(Element navigation, String heading, String className,
        Element entries, String labelName)
    {
        Element section = appendElement(navigation, "div", "class", className);
        appendElement(section, "p", "class", "wh-heading").setTextContent(heading);
        appendEntries(section, entries, labelName);
    }

    private static void appendEntries(Element parent, Element entries, String labelName)
    {
        Element list = null;
        for (Node n = entries.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only element children named entry count. Their namespace is not checked.
            if (n.getNodeType() != Node.ELEMENT_NODE || !"entry".equals(n.getLocalName()))
                continue;

            Element entry = (Element) n;
            // The ul is created lazily, so an entry without child entries gets no empty list.
            if (list == null)
                list = appendElement(parent, "ul");
            Element item = appendElement(list, "li");

            String href = entry.getAttribute("href");
            // getAttribute gives an empty string when the attribute is absent, so an empty href is
            // treated like none.
            Element label = (href.length() > 0)?
                appendElement(item, "a", "href", href) : appendElement(item, "span");
            label.setTextContent(entry.getAttribute(labelName));

            // Recurses into the entry itself, so its nested entries become a nested list inside
            // this li.
            appendEntries(item, entry, labelName);
        }
    }

    private static Element appendElement(Element parent, String localName, String... attributes)
    {
        Element elem = parent.getOwnerDocument().createElementNS(XHTML_NS, localName);
        // attributes alternates names and values.
        for (int i = 0; i < attributes.length; i += 2)
            elem.setAttribute(attributes[i], attributes[i + 1]);
        parent.appendChild(elem);
        return elem;
    }

    /**
     * The head gets the template's style sheet and script, the search index and the custom
     * properties; the body gets the navigation pane followed by the page's own content.
     */
    private void addNavigation(Document doc, Element navigation)
    {
        Element head = getXHTMLElement(doc, "head");
        // These paths are relative, which matches compile writing every page directly beside _wh/.
        appendElement(head, "link", "rel", "stylesheet", "type", "text/css",
            "href", "_wh/wh.css");
        appendElement(head, "script", "type", "text/javascript", "src", "_wh/wh.js");
        appendElement(head, "script", "type", "text/javascript", "src", "_wh/search_db.js");

        if (!customProperties.isEmpty()) {
            // With --a: red and --b: 2px, this builds ":root { --a: red; --b: 2px; }".
            StringBuilder css = new StringBuilder(":root {");
            for (Map.Entry<String, String> property : customProperties.entrySet()) {
                css.append(' ').append(property.getKey()).append(": ");
                css.append(property.getValue()).append(';');
            }
            appendElement(head, "style", "type", "text/css").setTextContent(css + " }");
        }

        Element body = getXHTMLElement(doc, "body");
        // content is appended last. Earlier children then move into it one by one until content is
        // first, which keeps their order.
        Element content = appendElement(body, "div", "class", "wh-content");
        while (body.getFirstChild() != content)
            content.appendChild(body.getFirstChild());
        // importNode copies the pane, so the shared navigation element itself is never moved.
        body.insertBefore(doc.importNode(navigation, true), content);
    }

    // ------------------------------------------------------------------------
    // Output
    // ------------------------------------------------------------------------

    /**
     * Writes a page as XHTML that a browser also reads as HTML: only void elements are
     * self-closed, and text and attributes past ASCII are written as character references.
     */
    private static void writePage(Document doc, File file)
        throws IOException
    {
        StringBuilder buf = new StringBuilder();
        // Only the document element is serialized, so the source page's own doctype is never
        // written.
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n");
        appendNode(doc.getDocumentElement(), buf);
        buf.append('\n');
        Files.writeString(file.toPath(), buf, StandardCharsets.UTF_8);
    }

    private static void appendNode(Node node, StringBuilder buf)
    {
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            {
                // getNodeName keeps any prefix that the source used.
                buf.append('<').append(node.getNodeName());
                NamedNodeMap attributes = node.getAttributes();
                // Namespace declarations are DOM attributes here, so they are written like any
                // other attribute.
                for (int i = 0, n = attributes.getLength(); i < n; ++i) {
                    Node attribute = attributes.item(i);
                    buf.append(' ').append(attribute.getNodeName()).append("=\"");
                    appendEscaped(attribute.getNodeValue(), buf);
                    buf.append('"');
                }

                // Non-void empty elements such as script get an end tag, because HTML parsing does
                // not accept them self-closed.
                if (node.getFirstChild() == null &&
                    VOID_ELEMENTS.contains(node.getLocalName()))
                    buf.append("/>");
                else {
                    buf.append('>');
                    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
                        appendNode(n, buf);
                    buf.append("</").append(node.getNodeName()).append('>');
                }
            }
            break;

        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            // CDATA content is escaped like text and written without CDATA markers.
            appendEscaped(node.getNodeValue(), buf);
            break;

        // Comment text is written as is. Processing instructions and all other node types are
        // dropped.
        case Node.COMMENT_NODE:
            buf.append("<!--").append(node.getNodeValue()).append("-->");
            break;
        }
    }

    private static void appendEscaped(String s, StringBuilder buf)
    {
        // Walks by code point, so a supplementary character becomes one reference: U+1F600 gives
        // &#128512;.
        int i = 0;
        while (i < s.length()) {
            int c = s.codePointAt(i);
            i += Character.charCount(c);

            switch (c) {
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            // Quotes are escaped because attribute values are written inside double quotes.
            case '"':
                buf.append("&quot;");
                break;
            default:
                // 0x7F and above become decimal references: é (0xE9) gives &#233;.
                if (c > 0x7E)
                    buf.append("&#").append(c).append(';');
                else
                    buf.appendCodePoint(c);
            }
        }
    }
}
