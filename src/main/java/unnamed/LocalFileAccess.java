/*
 * Wraps one JSR-75 FileConnection, opened by the two-argument constructor, and forwards each file
 * operation to it. Checked exceptions from the connection go through failure, so callers only ever
 * see unchecked ones. The no-argument instance holds no connection, so only listRoots and isOpen
 * work on it.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import calrarel.CalraRel;

/**
 * Files of the phone's file system (JSR-75), through a FileConnection to the address. Its errors
 * come as unchecked exceptions whose text begins with the first one's (a SecurityException as it is).
 */
public final class LocalFileAccess extends FileAccess
{
	/**
	 * Stays null for the no-argument instance; isOpen checks for that, and every other member uses
	 * it directly.
	 */
	private FileConnection connection;

	static
	{
		CalraRel.classLoaded("ai");
	}

	/** The file system itself, for its roots. */
	public LocalFileAccess()
	{
	}

	public LocalFileAccess(String url, int mode)
	{
		try
		{
			// mode is a Connector access mode, passed through unchanged.
			connection = (FileConnection) Connector.open(url, mode);
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	static RuntimeException failure(Exception e)
	{
		// A RuntimeException such as SecurityException is returned as it is. Any other exception,
		// for example an IOException, becomes a new RuntimeException whose message is its
		// toString, so its class name leads the text and its stack is not kept.
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.toString());
	}

	public boolean exists()
	{
		return connection.exists();
	}

	public String[] list()
	{
		try
		{
			// The connection's Enumeration of entry names is turned into an array by toArray.
			return toArray(connection.list());
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public boolean isDirectory()
	{
		return connection.isDirectory();
	}

	public long fileSize()
	{
		try
		{
			return connection.fileSize();
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public InputStream openInputStream()
	{
		try
		{
			return connection.openInputStream();
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public OutputStream openOutputStream()
	{
		try
		{
			return connection.openOutputStream();
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public OutputStream openOutputStream(long offset)
	{
		try
		{
			// Writing starts at offset bytes into the file.
			return connection.openOutputStream(offset);
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public void delete()
	{
		try
		{
			connection.delete();
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public void create()
	{
		try
		{
			connection.create();
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public void close()
	{
		try
		{
			connection.close();
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public boolean canRead()
	{
		return connection.canRead();
	}

	public boolean canWrite()
	{
		return connection.canWrite();
	}

	public boolean isHidden()
	{
		return connection.isHidden();
	}

	public boolean isOpen()
	{
		// Returns false rather than throwing when no connection was opened.
		return connection != null && connection.isOpen();
	}

	public long lastModified()
	{
		return connection.lastModified();
	}

	public void rename(String name)
	{
		try
		{
			connection.rename(name);
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public String[] listRoots()
	{
		// Reads the registry rather than the connection, so it also works on the no-argument
		// instance.
		return toArray(FileSystemRegistry.listRoots());
	}

	public long availableSize()
	{
		return connection.availableSize();
	}

	public long directorySize()
	{
		try
		{
			// true makes the total include the sizes of subdirectories.
			return connection.directorySize(true);
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	public static void staticClinitSuperClone()
	{
		// Reports the same key as the static block.
		CalraRel.classLoaded("ai");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
