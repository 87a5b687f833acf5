/*
 * Walks an XHTML body element and records, for each word in its text, the current document's index
 * in a shared word map. collect seeds a language stack with the document language. doCollect
 * recurses through child elements, pushing each element's own language or inheriting the parent's,
 * and splits non-whitespace text with a word BreakIterator for that language. Iterators are cached
 * per locale across calls, so one collector can serve many documents.
 */
package com.obdelio.whc;

import com.obdelio.util.LocaleUtil;
import com.obdelio.util.XMLText;

import java.text.BreakIterator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Words collector for a WebHelp Classic.
 */
final class WordCollector
{
    public WordCollector()
    {
    }

    // ---------------------------------------------------------------------
    // Entry point
    // ---------------------------------------------------------------------

    public void collect(Element body, String lang, int docIndex,
	Map<String, int[]> wordMap)
    {
	// langStack must exist before doCollect, which peeks at it to inherit the enclosing language.
	langStack = new Stack<String>();
	langStack.push(lang);
	doCollect(body, docIndex, wordMap);
	langStack.pop();
    }

    private void doCollect(Element parent, int docIndex,
	Map<String, int[]> wordMap)
    {
	String lastLang = langStack.peek();

	String lang = DOMUtil.getXHTMLLang(parent);
	if (lang == null) {
	    lang = lastLang;
	}
	langStack.push(lang);

	// The locale and iterator are resolved lazily, at most once per element, on its first
	// non-whitespace text node; elements with no such text skip the lookup.
	Locale locale = null;
	BreakIterator wordBreakIter = null;

	for (Node node = parent.getFirstChild();
	     node != null; node = node.getNextSibling()) {

	    switch (node.getNodeType()) {
	    case Node.ELEMENT_NODE:
		doCollect((Element) node, docIndex, wordMap);
		break;

	    case Node.TEXT_NODE:
		String text = ((Text) node).getData();
		if (!XMLText.isXMLSpace(text)) {
		    if (locale == null) {
			locale = LocaleUtil.getLocale(lang);
			wordBreakIter = getWordBreakIter(locale);
		    }

		    collectWords(text, locale, wordBreakIter, docIndex, wordMap);
		}
		break;
	    }
	}

	langStack.pop();
    }

    // ---------------------------------------------------------------------
    // Variables
    // ---------------------------------------------------------------------

    private HashMap<Locale, BreakIterator> localeToWordBreakIter =
	new HashMap<Locale, BreakIterator>();

    private Stack<String> langStack;

    // ---------------------------------------------------------------------
    // Word collection
    // ---------------------------------------------------------------------

    private BreakIterator getWordBreakIter(Locale locale)
    {
	BreakIterator iter = localeToWordBreakIter.get(locale);

	if (iter == null) {
	    iter = BreakIterator.getWordInstance(locale);
	    localeToWordBreakIter.put(locale, iter);
	}

	return iter;
    }

    // Adds docIndex to the index list of each word of at least 2 characters
    // starting with a letter.
    private static void collectWords(
	String text, Locale locale, BreakIterator iter,
	int docIndex,
	Map<String, int[]> wordMap)
    {
	iter.setText(text);

	int start = iter.first();
	int end = iter.next();

	while (end != BreakIterator.DONE) {
	    // Break iterator segments include spaces and punctuation; requiring a leading letter and
	    // length 2 drops those and one-letter words, so for "A big cat." only "big" and "cat" are
	    // kept.
	    if (Character.isLetter(text.charAt(start)) &&
		end - start >= 2) {

		String word = text.substring(start, end).toLowerCase(locale);

		int[] indexes = wordMap.get(word);

		if (indexes == null) {
		    indexes = new int[] { docIndex };
		    wordMap.put(word, indexes);
		} else {
		    int count = indexes.length;
		    // Only the last entry is compared, so a word repeated within one document adds its
		    // index once; with docIndex increasing across calls, each list stays ascending without
		    // duplicates, which lets SearchInfo.writeIndices merge runs.
		    if (indexes[count-1] != docIndex) {
			int[] bigger = new int[count + 1];
			System.arraycopy(indexes, 0, bigger, 0, count);
			bigger[count] = docIndex;
			wordMap.put(word, bigger);
		    }
		}
	    }

	    start = end;
	    end = iter.next();
	}
    }
}
