/*
 * Walks the XHTML DOM of one page and adds each word, and optionally each number, found in its
 * text nodes to a shared word map under that page's index. collect seeds a stack of inherited lang
 * values and recurses through doCollect, which resolves a locale and a cached BreakIterator per
 * element. collectWords splits the text into tokens, joins number fragments and stems words. Each
 * term is recorded through collectWord, which counts hits per page.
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

final class WordCollector
{
    /**
     * Holds one word iterator per locale, reused across calls and reset by setText, so an instance
     * must not be used from several threads at once.
     */
    private HashMap<Locale, BreakIterator> localeToWordBreakIter =
        new HashMap<>();
    private Stack<String> langStack; // of lang codes. May be null.

    /**
     * Constructor.
     */
    public WordCollector()
    {
    }

    /**
     * @param rootElem root element of an XHTML page.
     * @param pageIndex index of the page whose content is collected
     * by this collector. {@link SearchInfo.WordRef#pageIndex}
     * @param stemmer null when lang is not supported.
     * @param wordMap keys are lower case words, values are sorted by
     * increasing pageIndex.
     */
    public void collect(Element rootElem, String rootLang, int pageIndex,
        Stemmer stemmer, boolean collectNumbers, 
        Map<String, SearchInfo.WordRef[]> wordMap)
    {
        // A fresh stack is built per call; rootLang is the fallback for elements without their own
        // lang and is popped again when the walk ends.
        langStack = new Stack<String>();
        langStack.push(rootLang);
        doCollect(rootElem, pageIndex, stemmer, collectNumbers, wordMap);
        langStack.pop();
    }

    private void doCollect(Element elem, int pageIndex,
        Stemmer stemmer, boolean collectNumbers,
        Map<String, SearchInfo.WordRef[]> wordMap)
    {
        // Elements outside the XHTML namespace are skipped together with their whole subtree, text
        // included.
        if (!"http://www.w3.org/1999/xhtml".equals(elem.getNamespaceURI()))
            return;

        // An element's own lang wins; otherwise it inherits the nearest ancestor's value, which
        // may be rootLang.
        String lang = DOMUtil.getXHTMLLang(elem);
        if (lang == null)
            lang = langStack.peek();
        langStack.push(lang);

        Locale locale = null;
        BreakIterator wordBreakIter = null;

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            switch (n.getNodeType()) {
            case Node.TEXT_NODE:
                {
                    String s = ((Text) n).getData();
                    if (!XMLText.isXMLSpace(s)) {
                        // Locale and iterator are resolved once per element, and only if the
                        // element has text beyond XML whitespace.
                        if (locale == null) {
                            locale = LocaleUtil.getLocale(lang);
                            wordBreakIter = getWordBreakIter(locale);
                        }
                        collectWords(s, locale, wordBreakIter,
                            pageIndex, stemmer, collectNumbers, wordMap);
                    }
                }
                break;

            case Node.ELEMENT_NODE:
                doCollect((Element) n, pageIndex, stemmer, collectNumbers,
                    wordMap);
                break;
            }
        }

        langStack.pop();
    }

    private BreakIterator getWordBreakIter(Locale locale)
    {
        BreakIterator i = localeToWordBreakIter.get(locale);
        if (i == null) {
            i = BreakIterator.getWordInstance(locale);
            localeToWordBreakIter.put(locale, i);
        }
        return i;
    }

    // ------------------------------------------------------------------------

    private static void collectWords(String s, Locale locale,
        BreakIterator wordBreakIter, int pageIndex,
        Stemmer stemmer, boolean collectNumbers,
        Map<String, SearchInfo.WordRef[]> wordMap)
    {
        wordBreakIter.setText(s);
        // The stemmer applies only when the text's language matches its code in the first two
        // letters, ignoring case; for example, an English stemmer leaves text inside lang="fr"
        // unstemmed.
        if (stemmer != null) {
            String curLang = locale.getLanguage();
            if (curLang == null || 
                !curLang.regionMatches(true, 0, stemmer.langCode, 0, 2))
                stemmer = null;
        }

        // Holds a number being built from consecutive tokens; it stays null whenever
        // collectNumbers is false, so no numbers are recorded then.
        StringBuilder numBuf = null;

        int begin = wordBreakIter.first();
        int end = wordBreakIter.next();
        while (end != BreakIterator.DONE) {
            String word = s.substring(begin, end).toLowerCase(locale);
            int n = end - begin;
            char c = s.charAt(begin);

            // Tokens are classified by their first character only; with collectNumbers set, a '+',
            // '-' or digit starts or extends a number.
            switch (c) {
            case '+':
            case '-':
                if (collectNumbers) {
                    if (numBuf == null)
                        numBuf = new StringBuilder();
                    numBuf.append(word);
                }
                break;

            default:
                if (Character.isDigit(c)) {
                    if (collectNumbers) {
                        if (numBuf == null)
                            numBuf = new StringBuilder();
                        numBuf.append(word);
                    }
                } else {
                    // Among the other tokens, '.', ',', '%', per-mille and currency symbols can
                    // only extend a pending number. A letter token is appended to a pending number
                    // (tokens "5" then "kg" give "5kg") and otherwise becomes a word. Anything
                    // else ends the number.
                    int type = Character.getType(c);
                    if (c == '.' || c == ',' || 
                        c == '%' || c == 0x2030 || // 0x2030 -> permille sign
                        type == Character.CURRENCY_SYMBOL)
                    {
                        // Continue of collect number.
                        if (numBuf != null)
                            numBuf.append(word);
                    } else if (Character.isLetter(c)) {
                        // In a word.
                        if (numBuf != null)
                            numBuf.append(word);
                        else {
                            // Emit pending number.
                            if (numBuf != null) {
                                collectNumber(numBuf, pageIndex, wordMap);
                                numBuf = null;
                            }

                            // Emit word.
                            if (n >= 2) {
                                // Only tokens of two or more characters reach here, and the stem,
                                // not the surface form, becomes the key.
                                if (stemmer != null)
                                    word = stemmer.stem(word);
                                collectWord(word, pageIndex, wordMap);
                            }
                        }
                    } else {
                        // Word or number separator.
                        if (numBuf != null) {
                            // A separator such as a space ends the pending number, which is then
                            // recorded.
                            collectNumber(numBuf, pageIndex, wordMap);
                            numBuf = null;
                        }
                    }
                }
                break;
            }

            begin = end;
            end = wordBreakIter.next();
        }

        // Emit pending number.
        if (numBuf != null)
            collectNumber(numBuf, pageIndex, wordMap);
    }

    /**
     * Trims trailing '.', ',', '+' and '-', and drops a result that is empty or whose leading sign
     * is not followed by a digit; otherwise it records the buffer as a term like any word. For
     * example, "12.5," becomes "12.5", "-" alone and "-kg" are dropped, and "50%" is kept whole.
     */
    private static void collectNumber(StringBuilder numBuf, int pageIndex,
        Map<String, SearchInfo.WordRef[]> wordMap)
    {
        int n = numBuf.length();
        // Rewind to end of number proper.
        while (n > 0) {
            char c = numBuf.charAt(n - 1);
            if (c == '.' || c == ',' || c == '+' || c == '-') { // Sign at ending?
                numBuf.deleteCharAt(n - 1);
                --n;
            } else
                break;
        }

        if (n > 0) {
            char c = numBuf.charAt(0);
            if (c == '+' || c == '-') {
                if (n < 2 || !Character.isDigit(numBuf.charAt(1)))
                    return;
            }
            String num = numBuf.toString();
            collectWord(num, pageIndex, wordMap);
        }
    }

    /**
     * A new term gets a one-element array. A repeat on the same page as the last entry bumps that
     * entry's count; otherwise the array is copied into one a slot longer and replaced in the map.
     * Only the last entry is checked, so pages must be collected in nondecreasing pageIndex order
     * for each page to keep a single entry.
     */
    private static void collectWord(final String word, int pageIndex,
        Map<String, SearchInfo.WordRef[]> wordMap)
    {
        SearchInfo.WordRef[] wordRefs = wordMap.get(word);
        if (wordRefs == null)
            wordMap.put(word, new SearchInfo.WordRef[] {
                new SearchInfo.WordRef(pageIndex) });
        else {
            int n = wordRefs.length;
            // In wordRefs, refs are always sorted by _increasing_ pageIndex.
            // This allows last entry to be thought of as the _current_
            // SearchInfo.WordRef.

            if (wordRefs[n - 1].pageIndex == pageIndex)
                wordRefs[n - 1].refCount++;
            else {
                SearchInfo.WordRef[] newWordRefs = new SearchInfo.WordRef[n + 1];
                System.arraycopy(wordRefs, 0, newWordRefs, 0, n);
                newWordRefs[n] = new SearchInfo.WordRef(pageIndex);

                wordMap.put(word, newWordRefs);
            }
        }
    }
}
