/*
 * Tests the search index in two ways. The collect helper wraps a body fragment in an XHTML page
 * and runs WordCollector on it as page 0 with an English stemmer, and the tests then check which
 * words become keys of the word map. The last test builds word references by hand and checks how
 * SearchInfo writes them as JavaScript.
 */
package com.obdelio.whc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The rules of WordCollector and SearchInfo that the search index rests on.
 */
class SearchIndexTest
{
    private static Map<String, SearchInfo.WordRef[]> collect(String body, boolean numbers)
        throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<html xmlns='http://www.w3.org/1999/xhtml'><body>" + body + "</body></html>")))
            .getDocumentElement();

        Map<String, SearchInfo.WordRef[]> wordMap = new HashMap<>();
        // The language "en" and page index 0 are fixed, so every word found is stemmed in English
        // unless its element declares another language.
        new WordCollector().collect(root, "en", 0, Stemmer.create("en"), numbers, wordMap);
        return wordMap;
    }

    @Test
    void stemsOnlyTextInTheStemmersLanguage() throws Exception
    {
        // The fr span is outside the stemmer's language, so "installations" is kept as written,
        // while "installing" becomes "instal".
        assertEquals(Set.of("instal", "installations"),
            collect("<p>installing <span xml:lang='fr'>installations</span></p>", false)
            .keySet());
    }

    @Test
    void collectsNumbersOnlyWhenAsked() throws Exception
    {
        String body = "<p>version 2.5 costs -3</p>";
        assertEquals(Set.of("version", "cost"), collect(body, false).keySet());
        // With numbers on, a decimal and a signed number are kept whole as "2.5" and "-3"; with
        // them off, only words remain.
        assertEquals(Set.of("version", "cost", "2.5", "-3"), collect(body, true).keySet());
    }

    @Test
    void skipsNonXHTMLElements() throws Exception
    {
        // The text inside the svg element is in another namespace, so "hidden" never reaches the
        // map.
        assertEquals(Set.of("visibl"), collect("<p>visible</p>" +
            "<svg xmlns='http://www.w3.org/2000/svg'><text>hidden</text></svg>", false)
            .keySet());
    }

    @Test
    void groupsPagesWithEqualReferenceCounts()
    {
        int[][] pagesAndCounts = {{1, 2}, {3, 5}, {4, 1}, {7, 2}};
        SearchInfo.WordRef[] wordRefs = new SearchInfo.WordRef[pagesAndCounts.length];
        for (int i = 0; i < wordRefs.length; ++i) {
            wordRefs[i] = new SearchInfo.WordRef(pagesAndCounts[i][0]);
            wordRefs[i].refCount = pagesAndCounts[i][1];
        }
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.wordMap.put("word", wordRefs);

        // Pages 1 and 7 both have count 2 and share one group, and the expected list runs from
        // count 5 (page 3) through 2 down to 1 (page 4).
        assertTrue(searchInfo.toJS(null).contains("\"word\": [3,[1,7],4]\n"));
    }
}
