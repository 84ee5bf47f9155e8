/*
 * A two-way stream carrying request metadata: status, headers, content length, method, host and
 * port.
 */
package app.conn;

import java.io.IOException;
import java.net.ProtocolException;

public interface Request extends Stream
{
    int getStatus() throws IOException;
    String getHeader(String s);
    void setHeader(String s, String s1);
    int getContentLength();
    /**
     * Narrows Channel.close by dropping IOException, so callers need no try block.
     */
    @Override
    void close();
    void setMethod(String s) throws ProtocolException;
    String getHost();
    int getPort();
}
