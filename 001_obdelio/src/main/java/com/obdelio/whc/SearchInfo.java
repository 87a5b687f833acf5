/*
 * Holds the search data for a WebHelp Classic and serializes it as JavaScript source: a list of
 * document base names, a parallel list of titles, and a map from each word to the indexes of the
 * documents containing it. saveTo(File) opens a UTF-8 writer, and the private saveTo(Writer) emits
 * the three variables in that order. writeIndices compresses each word's index list into runs, and
 * writeRange prints one run.
 */
package com.obdelio.whc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Search info for a WebHelp Classic.
 */
final class SearchInfo
{
    public SearchInfo()
    {
    }

    public ArrayList<String> baseNameList = new ArrayList<String>();
    public ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Each array holds positions in baseNameList and titleList; writeIndices only merges values
     * that ascend consecutively into runs.
     */
    public HashMap<String, int[]> wordMap = new HashMap<String, int[]>();

    public void saveTo(File file)
	throws IOException
    {
	Writer out = new BufferedWriter(
	    new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
	try {
	    saveTo(out);
	    out.flush();
	} finally {
	    // Closing in finally releases the file even when a write throws.
	    out.close();
	}
    }

    private void saveTo(Writer out)
        throws IOException
    {
	out.write("var whBaseNameList = [\n");
	// The last index decides the separator, so no trailing comma follows the final entry; with an
	// empty list lastIndex is -1 and the loop writes nothing.
	int lastIndex = baseNameList.size() - 1;
	for (int i = 0; i <= lastIndex; ++i) {
	    String baseName = baseNameList.get(i);
	    out.write("/*");
	    out.write(Integer.toString(i));
	    out.write("*/ ");
	    JSUtil.writeString(baseName, out);
	    if (i != lastIndex) {
		out.write(",\n");
	    } else {
		out.write('\n');
	    }
	}
	out.write("];\n");

	out.write("var whTitleList = [\n");
	lastIndex = titleList.size() - 1;
	for (int i = 0; i <= lastIndex; ++i) {
	    String title = titleList.get(i);
	    out.write("/*");
	    out.write(Integer.toString(i));
	    out.write("*/ ");
	    JSUtil.writeString(title, out);
	    if (i != lastIndex) {
		out.write(",\n");
	    } else {
		out.write('\n');
	    }
	}
	out.write("];\n");

	int count = 0;
	lastIndex = wordMap.size() - 1;
	out.write("// ");
	out.write(Integer.toString(lastIndex + 1));
	out.write(" words.\n");

	out.write("var whWordMap = {\n");
	for (Map.Entry<String, int[]> entry : wordMap.entrySet()) {
	    String word = entry.getKey();
	    int[] indexes = entry.getValue();

	    JSUtil.writeString(word, out);
	    out.write(": [");
	    writeIndices(indexes, out);
	    if (count != lastIndex) {
		out.write("],\n");
	    } else {
		out.write("]\n");
	    }
	    ++count;
	}
	out.write("};\n");
    }

    private static void writeIndices(int[] indexes, Writer out)
        throws IOException
    {
	// MIN_VALUE sentinels mean no run is open yet, and the first >= 0 tests keep them from being
	// written. Example: {0,1,2,5,7,8} gives runs 0-2, 5 and 7-8, written as [0,2],5,7,8.
	int first = Integer.MIN_VALUE;
	int last = Integer.MIN_VALUE;

	for (int index : indexes) {
	    if (index == last + 1) {
		// Extends the current run of consecutive indexes.
		last = index;
	    } else {
		if (last >= first && first >= 0) {
		    writeRange(first, last, out);
		    out.write(',');
		}

		first = last = index;
	    }
	}

	if (last >= first && first >= 0) {
	    writeRange(first, last, out);
	}
    }

    private static void writeRange(int first, int last, Writer out)
        throws IOException
    {
	// Single values and pairs are written as plain numbers; only runs of three or more use the
	// [first,last] form, e.g. 5, then 7,8, then [0,2].
	if (last == first) {
	    out.write(Integer.toString(first));
	} else if (last == first+1) {
	    out.write(Integer.toString(first));
	    out.write(',');
	    out.write(Integer.toString(last));
	} else {
	    out.write('[');
	    out.write(Integer.toString(first));
	    out.write(',');
	    out.write(Integer.toString(last));
	    out.write(']');
	}
    }
}
