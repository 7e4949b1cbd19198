/*
 * Throws IllegalArgumentException with the message String.format builds from msg and params.
 */
package com.zalnobex.blindchathelper.utils.net.okhttp.utils;

public class Exceptions
{

    public static void illegalArgument(String msg, Object... params)
    {
        throw new IllegalArgumentException(String.format(msg, params));
    }

}
