/*
 * A closable channel that gives writing access both as a raw OutputStream and as a
 * DataOutputStream for typed values.
 */
package app.conn;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputSink extends Channel
{
    public abstract DataOutputStream getDataOutput() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;
}
