package com.obdelio.util;

/**
 * Where messages are displayed to the user.
 */
public interface Console
{
    /**
     * Compiler reports ERROR messages unconditionally and INFO messages only when verbose.
     */
    enum MessageType
    {
        INFO,
        ERROR
    }

    void showMessage(String message, MessageType type);
}
