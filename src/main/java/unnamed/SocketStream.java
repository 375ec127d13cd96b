package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;

/**
 * A StreamConnection over a socket connection and its already opened streams.
 */
final class SocketStream implements StreamConnection
{
	/**
	 * The input stream.
	 */
	private final InputStream is;
	
	/**
	 * The socket connection.
	 */
	private final SocketConnection sc;
	
	/**
	 * The output stream.
	 */
	private final OutputStream os;
	
	static
	{
		CalraRel.classLoaded("dd");
	}
	
	/**
	 * Initializes the <code>SocketConnection</code> and streams.
	 */
	SocketStream(final SocketTransport sk, final InputStream iss, final SocketConnection scs, final OutputStream oss)
	{
		is = iss;
		sc = scs;
		os = oss;
	}
	
	/**
	 * Closes the input stream and the socket.
	 */
	public final void close() throws IOException
	{
		try
		{
			// A failure closing the input stream is swallowed so the socket below is still closed.
			is.close();
		}
		catch (final Exception e) { }
		
		// The output stream is not closed here; only the socket and input stream are.
		sc.close();
	}
	
	/**
	 * Gets the output stream.
	 */
	public final OutputStream openOutputStream()
	{
		return os;
	}
	
	/**
	 * Flushes the output stream and gets the input stream.
	 */
	public final InputStream openInputStream() throws IOException
	{
		// Flushing first makes any request written so far go out before the caller starts reading
		// the reply.
		os.flush();
		return is;
	}
	
	/**
	 * Not implemented.
	 */
	public final DataOutputStream openDataOutputStream()
	{
		// Callers must use openOutputStream or openInputStream; these data variants always return
		// null.
		return null;
	}
	
	/**
	 * Not implemented.
	 */
	public final DataInputStream openDataInputStream()
	{
		return null;
	}
	
	/**
	 * Repeats the static initializer's registration so it can be run again on demand.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("dd");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
