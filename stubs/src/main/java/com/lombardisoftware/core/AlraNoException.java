// Stand-in for the host process server's checked exception; the host itself is not rebuilt.
package com.lombardisoftware.core;

import java.util.Arrays;

public class AlraNoException extends Exception
{
    public AlraNoException(String key, Object[] args)
    {
        super(key + " " + Arrays.toString(args));
    }
}
