package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

/**
 * Files that the proxy keeps for the phone, read with its command lookfileList: a folder's path
 * ("" the top, whose folders are the roots) answers its entries, a line each with the name (a
 * folder's ends with '/'), the size and the time it last changed, separated by tabs; a file's path
 * answers its bytes. They can be read, not changed.
 */
public final class RemoteFileAccess extends FileAccess
{
	private static final String COMMAND = "http://command/command=lookfileList&path=";
	/** The path without the address's "file:///", e.g. shared/notes/a.txt. */
	private String path;
	private boolean open;
	/** This entry's line in its folder's listing: {name, size, modified}. */
	private String[] entry;

	static
	{
		CalraRel.classLoaded("am");
	}

	/** The proxy's files themselves, for their roots. */
	public RemoteFileAccess()
	{
	}

	public RemoteFileAccess(String url, int mode)
	{
		path = url.substring(url.indexOf("://") + 3);
		path = path.startsWith("/") ? path.substring(1) : path;
		open = true;
	}

	/** The answer to the command for path. */
	private static byte[] fetch(String path)
	{
		HttpConnection connection = null;
		InputStream in = null;
		try
		{
			connection = (HttpConnection) Connector.open(COMMAND + AppState.encode(path));
			// Any status but 200 fails like an I/O error, with the code and message in its text.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new RuntimeException("java.io.IOException: " + connection.getResponseCode() + " " + connection.getResponseMessage());
			}
			in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reading stops when read returns -1 at the end of the stream, or 0.
			for (int n; (n = in.read(buffer)) > 0;)
			{
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
		finally
		{
			TextMetrics.closeQuietly(in);
			try
			{
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/** The folder's entries, each {name, size, modified}. */
	private static Vector listing(String folder)
	{
		Vector entries = new Vector();
		String text;
		try
		{
			text = new String(fetch(folder), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw LocalFileAccess.failure(e);
		}
		// Only lines ended by '\n' are read, so text after the last newline is skipped. Each line
		// needs two tabs; with fewer, substring throws.
		for (int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
		{
			String line = text.substring(start, end);
			int tab = line.indexOf('\t');
			int tab2 = line.indexOf('\t', tab + 1);
			entries.addElement(new String[] { line.substring(0, tab), line.substring(tab + 1, tab2), line.substring(tab2 + 1) });
		}
		return entries;
	}

	private static String[] names(Vector entries)
	{
		String[] names = new String[entries.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = ((String[]) entries.elementAt(i))[0];
		}
		return names;
	}

	private String folder()
	{
		return path.endsWith("/") ? path : path + "/";
	}

	/** This entry's line, read from its folder's listing once; null when it is not there. */
	private String[] entry()
	{
		// Only a found entry is kept, so a missing one is looked up again on every call.
		if (entry == null)
		{
			// Drops the trailing '/' and splits at the last '/': shared/notes/a.txt reads the
			// listing of shared/notes/ for the name a.txt, and a root such as shared reads the
			// listing of "".
			String name = folder().substring(0, folder().length() - 1);
			Vector entries = listing(name.substring(0, name.lastIndexOf('/') + 1));
			name = name.substring(name.lastIndexOf('/') + 1);
			for (int i = 0; i < entries.size(); i++)
			{
				String[] each = (String[]) entries.elementAt(i);
				// A folder's line ends with '/', so both spellings match. The loop does not stop,
				// so the last matching line wins.
				if (each[0].equals(name) || each[0].equals(name + "/"))
				{
					entry = each;
				}
			}
		}
		return entry;
	}

	private static RuntimeException readOnly()
	{
		return new RuntimeException("java.io.IOException: the proxy's files are read-only");
	}

	public boolean exists()
	{
		return entry() != null;
	}

	public String[] list()
	{
		return names(listing(folder()));
	}

	public boolean isDirectory()
	{
		// exists() fills entry, so entry is not null here.
		return exists() && entry[0].endsWith("/");
	}

	public long fileSize()
	{
		if (!exists())
		{
			throw new RuntimeException("java.io.IOException: no such file " + path);
		}
		// The size field must be a decimal number, or parseLong throws.
		return Long.parseLong(entry[1]);
	}

	public InputStream openInputStream()
	{
		// The whole file is fetched into memory before the stream is returned.
		return new ByteArrayInputStream(fetch(path));
	}

	public OutputStream openOutputStream()
	{
		throw readOnly();
	}

	public OutputStream openOutputStream(long offset)
	{
		throw readOnly();
	}

	public void delete()
	{
		throw readOnly();
	}

	public void create()
	{
		throw readOnly();
	}

	public void close()
	{
		// Nothing is held open, so closing only clears the flag.
		open = false;
	}

	public boolean canRead()
	{
		return exists();
	}

	public boolean canWrite()
	{
		return false;
	}

	public boolean isHidden()
	{
		return false;
	}

	public boolean isOpen()
	{
		return open;
	}

	public long lastModified()
	{
		// A missing entry gives 0, not an exception.
		return exists() ? Long.parseLong(entry[2]) : 0;
	}

	public void rename(String name)
	{
		throw readOnly();
	}

	public String[] listRoots()
	{
		return names(listing(""));
	}

	public long availableSize()
	{
		// These files are read-only, so no free space is reported.
		return 0;
	}

	/** The bytes of the files directly in this folder. */
	public long directorySize()
	{
		long size = 0;
		Vector entries = listing(folder());
		for (int i = 0; i < entries.size(); i++)
		{
			// Every line is added, including a folder's size field.
			size += Long.parseLong(((String[]) entries.elementAt(i))[1]);
		}
		return size;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("am");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
