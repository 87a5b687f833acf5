/*
 * Holds a search index (page base names, page titles, and for each word the pages containing it
 * with occurrence counts) and serializes it as JavaScript assignments to wh.search_* properties.
 * Callers fill the public lists and map. toJS then sorts each word's refs and hands them to
 * appendWordRefs, which groups pages of equal count through appendItem.
 */
package com.obdelio.whc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class SearchInfo
{
    /**
     * Ordering puts the higher refCount first and breaks ties by the lower pageIndex, which is the
     * order appendWordRefs expects.
     */
    public static final class WordRef implements Comparable<WordRef>
    {
        public final int pageIndex;
        /**
         * Starts at 1 and only grows with further hits on the same page.
         */
        public int refCount; // non-zero.

        public WordRef(int pageIndex)
        {
            this.pageIndex = pageIndex;
            refCount = 1;
        }

        public int compareTo(WordRef s) 
        {
            int d = s.refCount - refCount;
            // Descending order.

            if (d == 0)
                d = (pageIndex - s.pageIndex);
                // Ascending order.

            return d;
        }
    }

    // ------------------------------------------------------------------------

    public ArrayList<String> baseNameList;
    public ArrayList<String> titleList;
    public HashMap<String, WordRef[]> wordMap;

    public SearchInfo()
    {
        baseNameList = new ArrayList<>();
        titleList = new ArrayList<>();
        wordMap = new HashMap<>();
    }

    /**
     * A non-null stemmerJS is copied verbatim ahead of the data and makes wh.search_stemmer a
     * Snowball() call, so Snowball must be defined when the script runs; null sets the stemmer to
     * null.
     */
    public String toJS(String stemmerJS)
    {
        StringBuilder buf = new StringBuilder();

        if (stemmerJS != null) {
            buf.append(stemmerJS);
            buf.append("\n\n");
        }

        buf.append("wh.search_stemmer = ");
        if (stemmerJS != null)
            buf.append("Snowball()");
        else
            buf.append("null");
        buf.append(";\n");

        buf.append("wh.search_baseNameList = [\n");
        // k is the last index, so only the final element lacks a trailing comma; an empty list
        // gives k = -1 and writes just "[\n];".
        int k = baseNameList.size() - 1;
        for (int i = 0; i <= k; ++i) {
            String baseName = baseNameList.get(i);

            buf.append("/*");
            buf.append(Integer.toString(i));
            buf.append("*/ ");
            Util.appendJSString(baseName, buf);

            if (i != k)
                buf.append(",\n");
            else
                buf.append('\n');
        }
        buf.append("];\n");

        buf.append("wh.search_titleList = [\n");
        k = titleList.size() - 1;
        for (int i = 0; i <= k; ++i) {
            String title = titleList.get(i);

            buf.append("/*");
            buf.append(Integer.toString(i));
            buf.append("*/ ");
            Util.appendJSString(title, buf);

            if (i != k)
                buf.append(",\n");
            else
                buf.append('\n');
        }
        buf.append("];\n");

        {
            int i = 0;
            // Words appear in HashMap iteration order, and i counts entries to detect the last
            // one.
            k = wordMap.size() - 1;

            buf.append("// ");
            buf.append(Integer.toString(k + 1));
            buf.append(" words.\n");
            buf.append("wh.search_wordMap= {\n");
            for (Map.Entry<String, WordRef[]> entry : wordMap.entrySet()) {
                String word = entry.getKey();
                WordRef[] wordRefs = entry.getValue();
                // NOTE: word is lower case and may contain non ASCII chars
                // so use appendJSString().
                Util.appendJSString(word, buf);
                buf.append(": [");

                // Sorts in place, so the stored arrays leave pageIndex order; collecting more
                // pages after toJS would defeat WordCollector's last-entry merge.
                Arrays.sort(wordRefs);
                appendWordRefs(wordRefs, buf);

                if (i != k)
                    buf.append("],\n");
                else
                    buf.append("]\n");

                ++i;
            }
            buf.append("};\n");
        }

        return buf.toString();
    }

    /**
     * Writes one group per run of equal refCount, highest count first, so a count shows only as a
     * rank and not as a value. For example, refs (page 5, count 3), (2, 1), (7, 1) give "5,[2,7]".
     * An empty array writes nothing.
     */
    private static void appendWordRefs(WordRef[] wordRefs, StringBuilder buf)
    {
        // In wordRefs, entries with higher refs come first.

        int begin = -1;
        int end = -1;
        int refs = -1;
        boolean first = true;

        for (int i = 0, n = wordRefs.length; i < n; ++i) {
            WordRef s = wordRefs[i];

            // An equal count extends the current run; otherwise the previous run is flushed (there
            // is none yet while begin is -1) and a new run starts.
            if (s.refCount == refs)
                end = i;
            else {
                if (begin >= 0) {
                    if (!first)
                        buf.append(',');
                    else
                        first = false;

                    appendItem(wordRefs, begin, end, buf);
                }

                begin = end = i;
                refs = s.refCount;
            }
        }

        if (begin >= 0) {
            if (!first)
                buf.append(',');
            else
                first = false;

            appendItem(wordRefs, begin, end, buf);
        }
    }

    /**
     * A run of one page is written as a bare number, and a run of several as a nested array such
     * as "[2,7]".
     */
    private static void appendItem(WordRef[] wordRefs, int begin, int end,
        StringBuilder buf)
    {
        if (begin == end)
            buf.append(Integer.toString(wordRefs[begin].pageIndex));
        else {
            buf.append('[');
            for (int i = begin; i <= end; ++i) {
                if (i > begin)
                    buf.append(',');
                buf.append(Integer.toString(wordRefs[i].pageIndex));
            }
            buf.append(']');
        }
    }
}
