/*
 * A distinct IOException subtype with no fields or constructors of its own.
 */
package app.conn;

import java.io.IOException;

public final class IoFailure extends IOException
{
}
