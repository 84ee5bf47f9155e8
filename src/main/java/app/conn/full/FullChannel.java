/*
 * Joins every connection interface of this package into one type and declares nothing more.
 */
package app.conn.full;

import app.conn.Channel;
import app.conn.InputSource;
import app.conn.OutputSink;
import app.conn.Stream;

public interface FullChannel extends Channel,InputSource, OutputSink, Stream
{
}
