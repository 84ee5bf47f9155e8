/*
 * A closable channel that also gives an InputStream to read from.
 */
package app.conn;

import java.io.IOException;
import java.io.InputStream;

public interface InputSource extends Channel
{
    public abstract InputStream getInputStream() throws IOException;
}
