/*
 * Root contract for every connection here: something that can be closed.
 */
package app.conn;

import java.io.IOException;

public interface Channel
{
    void close() throws IOException;
}
