/*
 * Opens connections from a string, choosing the implementation by the string's prefix.
 */
package app.conn;

import java.io.IOException;

public final class Connections
{
    public static final Channel open(String s) throws IOException
    {
        return create(s);
    }

    public static final Channel create(String s) throws IOException
    {
        // Prefixes are tried in order "file:", "http:", "socket:"; anything else, including
        // "https:", falls to UrlConnection.
        return s.startsWith("file:")? new app.net.file.FileConnection(s):
			    s.startsWith("http:")?new app.net.HttpConnection(s):
				s.startsWith("socket:")?new app.net.SocketConnection(s):
				    			new app.net.UrlConnection(s);
    }
}
