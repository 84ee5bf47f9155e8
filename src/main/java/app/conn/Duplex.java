/*
 * Marker for a Stream used both ways; it adds no members.
 */
package app.conn;

public interface Duplex extends Stream
{
}
