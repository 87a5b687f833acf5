package com.obdelio.util;

import java.util.Arrays;

public final class ArrayUtil
{
    private ArrayUtil()
    {
    }

    /**
     * Returns the first size items of array in a new array of the same component type, so that
     * the result can be cast back to the type of array.
     */
    public static Object[] trimToSize(Object[] array, int size)
    {
        // Arrays.copyOf pads with nulls when size is larger than the array's length.
        return Arrays.copyOf(array, size);
    }
}
