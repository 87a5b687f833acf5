package com.obdelio.util;

public final class ThrowableUtil
{
    private ThrowableUtil()
    {
    }

    /**
     * Returns the message of a Throwable, or its class name when it has none.
     */
    public static String reason(Throwable e)
    {
        String message = e.getMessage();
        // An empty message is treated like a missing one, so the result is never empty.
        if (message == null || message.length() == 0)
            message = e.getClass().getName();
        return message;
    }
}
