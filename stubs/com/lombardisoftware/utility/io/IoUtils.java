/*
 * Stand-in for the host's stream utilities, which SQLClient imports: copying done by the JDK's
 * transferTo, and closing that ignores a failure.
 */
package com.lombardisoftware.utility.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoUtils
{
    /**
     * @return the number of bytes copied
     */
    public static int copy(InputStream in, OutputStream out) throws IOException
    {
        return (int) in.transferTo(out);
    }

    /**
     * @return the number of chars copied
     */
    public static int copy(Reader in, Writer out) throws IOException
    {
        return (int) in.transferTo(out);
    }

    public static void safeClose(Closeable closeable)
    {
        try
        {
            if (closeable != null)
                closeable.close();
        }
        catch (IOException ex)
        {
            // ignored
        }
    }
}
