/*
 * Formats localized messages: each Localizer loads the resource bundle whose base name is the
 * given class's fully qualified name, and MessageFormat fills each message pattern.
 */
package com.obdelio.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the resource bundle named after a class.
 */
public final class Localizer
{
    private final ResourceBundle bundle;

    public Localizer(Class<?> cls)
    {
        bundle = ResourceBundle.getBundle(cls.getName());
    }

    public String msg(String id)
    {
        // Passing an empty array still formats the pattern, so quoting in messages without
        // arguments follows MessageFormat rules too.
        return msg(id, new Object[0]);
    }

    public String msg(String id, Object... args)
    {
        return MessageFormat.format(bundle.getString(id), args);
    }
}
