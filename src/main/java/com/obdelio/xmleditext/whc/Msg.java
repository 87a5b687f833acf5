/*
 * Returns localized message strings for this package, formatting them with arguments when given.
 */
package com.obdelio.xmleditext.whc;

import com.obdelio.util.Localizer;

final class Msg
{
    private static Localizer localizer = new Localizer(Msg.class);

    public static String msg(String id)
    {
	return localizer.msg(id);
    }

    public static String msg(String id, Object... args)
    {
	return localizer.msg(id, args);
    }
}
