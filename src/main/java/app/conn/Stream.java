package app.conn;

/**
 * InputSource and OutputSink for bidirectional streams.
 */

public interface Stream extends InputSource, OutputSink
{
}
