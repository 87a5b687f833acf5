package com.obdelio.util;

import java.io.File;
import java.io.IOException;

public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * Like File.list, except that a directory that cannot be listed throws an IOException
     * instead of returning null.
     */
    public static String[] checkedList(File dir)
        throws IOException
    {
        // File.list returns null both for a path that is not a directory and on an I/O error, so
        // the two cases are not told apart here.
        String[] names = dir.list();
        if (names == null)
            throw new IOException("cannot list directory \"" + dir + "\"");
        return names;
    }

    /**
     * Returns the extension of a file name, without the dot; null when it has none.
     */
    public static String getExtension(String fileName)
    {
        // Only the last dot counts: "a.tar.gz" gives "gz", and "name." gives an empty string, not
        // null.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0)
            return null;
        return fileName.substring(dot + 1);
    }
}
