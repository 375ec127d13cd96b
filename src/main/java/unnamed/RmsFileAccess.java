/*
 * Keeps files and folders as records of the store "files": a UTF path, a long time stamped at
 * writing, then the raw bytes. Path lookups read every record through records() and compare paths,
 * and each access opens and closes the store itself. A folder is a record whose path ends in '/',
 * except the root "phone/", which has no record. All writes go through put, so rewriting or
 * renaming a file also updates its modified time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * Files kept in the record store "files", for phones without a file system. It has one root,
 * "phone/"; each file or folder is a record: its path (a folder's ends with '/'), the time it last
 * changed, then its bytes.
 */
public final class RmsFileAccess extends FileAccess
{
	private static final String ROOT = "phone/";
	/** The path without the address's "file:///", e.g. phone/pages/a.uhtml. */
	private String path;
	private boolean open;

	static
	{
		CalraRel.classLoaded("an");
	}

	/** The store itself, for its root. */
	public RmsFileAccess()
	{
	}

	public RmsFileAccess(String url, int mode)
	{
		path = url.substring(url.indexOf("://") + 3);
		path = path.startsWith("/") ? path.substring(1) : path;
		open = true;
	}

	private static RecordStore store() throws Exception
	{
		return CalraRel.openRecordStore("files", true, "an");
	}

	/** Every record: {Integer id, String path, Long modified, byte[] bytes}. */
	private static Vector records() throws Exception
	{
		Vector all = new Vector();
		RecordStore store = store();
		try
		{
			RecordEnumeration ids = store.enumerateRecords(null, null, false);
			while (ids.hasNextElement())
			{
				int id = ids.nextRecordId();
				byte[] record = store.getRecord(id);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				String key = in.readUTF();
				long modified = in.readLong();
				// The header length is found from what the stream has left after readUTF and
				// readLong; the rest of the record is the file's content. For the path phone/a (7
				// bytes) the header is 2 + 7 + 8 = 17 bytes.
				int at = record.length - in.available();
				byte[] bytes = new byte[record.length - at];
				System.arraycopy(record, at, bytes, 0, bytes.length);
				all.addElement(new Object[] { new Integer(id), key, new Long(modified), bytes });
			}
			ids.destroy();
		}
		finally
		{
			// The finally closes the store even when a record cannot be read, so each records()
			// call leaves its open matched by a close.
			store.closeRecordStore();
		}
		return all;
	}

	/** This entry's record, as a file or as a folder; null when there is none. */
	private Object[] entry()
	{
		try
		{
			String folder = path.endsWith("/") ? path : path + "/";
			Vector all = records();
			for (int i = 0; i < all.size(); i++)
			{
				Object[] record = (Object[]) all.elementAt(i);
				// Either spelling matches, so phone/pages and phone/pages/ both find the folder
				// record phone/pages/; the first match is returned.
				if (record[1].equals(path) || record[1].equals(folder))
				{
					return record;
				}
			}
			return null;
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
	}

	private Object[] existing()
	{
		Object[] record = entry();
		if (record == null)
		{
			throw new RuntimeException("java.io.IOException: no such file " + path);
		}
		return record;
	}

	/** Writes the record of key (a new one when id is -1). */
	private static void put(int id, String key, byte[] bytes) throws Exception
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeUTF(key);
		out.writeLong(System.currentTimeMillis());
		out.write(bytes);
		byte[] record = data.toByteArray();
		RecordStore store = store();
		try
		{
			if (id < 0)
			{
				store.addRecord(record, 0, record.length);
			}
			else
			{
				store.setRecord(id, record, 0, record.length);
			}
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	private String folder()
	{
		return path.endsWith("/") ? path : path + "/";
	}

	public boolean exists()
	{
		// The root has no record of its own, so it is recognised by name alone.
		return ROOT.equals(path) || entry() != null;
	}

	/** The names directly in this folder, folders with their '/'. */
	public String[] list()
	{
		if (!isDirectory())
		{
			throw new RuntimeException("java.io.IOException: not a folder " + path);
		}
		try
		{
			Vector names = new Vector();
			Vector all = records();
			for (int i = 0; i < all.size(); i++)
			{
				String key = (String) ((Object[]) all.elementAt(i))[1];
				String rest = key.startsWith(folder()) ? key.substring(folder().length()) : "";
				int slash = rest.indexOf('/');
				if (rest.length() > 0 && (slash < 0 || slash == rest.length() - 1))
				{
					names.addElement(rest);
				}
			}
			String[] list = new String[names.size()];
			names.copyInto(list);
			return list;
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
	}

	public boolean isDirectory()
	{
		Object[] record = ROOT.equals(path) ? null : entry();
		return ROOT.equals(path) || record != null && ((String) record[1]).endsWith("/");
	}

	public long fileSize()
	{
		return ((byte[]) existing()[3]).length;
	}

	public InputStream openInputStream()
	{
		return new ByteArrayInputStream((byte[]) existing()[3]);
	}

	public OutputStream openOutputStream()
	{
		return openOutputStream(0);
	}

	/** The bytes written after the first offset ones replace the rest when the stream closes. */
	public OutputStream openOutputStream(long offset)
	{
		final Object[] record = existing();
		final ByteArrayOutputStream kept = new ByteArrayOutputStream();
		// Keeps at most offset bytes of the current content; an offset past the end keeps all of
		// it, and new bytes follow it.
		kept.write((byte[]) record[3], 0, (int) Math.min(offset, ((byte[]) record[3]).length));
		return new ByteArrayOutputStream()
		{
			private boolean closed;

			public void close() throws IOException
			{
				if (!closed)
				{
					closed = true;
					// On the first close the written bytes follow the kept prefix, and the record
					// is rewritten under the same id; a second close does nothing. With content
					// abcdef and offset 2, writing XY gives abXY.
					kept.write(toByteArray(), 0, size());
					try
					{
						put(((Integer) record[0]).intValue(), (String) record[1], kept.toByteArray());
					}
					catch (Exception e)
					{
						throw new IOException(e.toString());
					}
				}
			}
		};
	}

	/** A folder is deleted only when it is empty. */
	public void delete()
	{
		Object[] record = existing();
		// list() is reached only for folders, since it throws for anything else; a missing path
		// has already failed in existing().
		if (isDirectory() && list().length > 0)
		{
			throw new RuntimeException("java.io.IOException: folder not empty " + path);
		}
		try
		{
			RecordStore store = store();
			try
			{
				store.deleteRecord(((Integer) record[0]).intValue());
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
	}

	/** A new empty file, in the root or a folder that exists. */
	public void create()
	{
		String parent = path.substring(0, path.lastIndexOf('/') + 1);
		// The parent is the path up to its last slash, so phone/pages/a.txt needs phone/pages/ to
		// be a folder. Paths ending in '/' are refused, so this method never makes folders.
		if (exists() || path.endsWith("/") || !new RmsFileAccess("file:///" + parent, Connector.READ_WRITE).isDirectory())
		{
			throw new RuntimeException("java.io.IOException: cannot create " + path);
		}
		try
		{
			put(-1, path, new byte[0]);
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
	}

	public void close()
	{
		open = false;
	}

	public boolean canRead()
	{
		return exists();
	}

	public boolean canWrite()
	{
		return exists();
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
		return ROOT.equals(path) ? 0 : ((Long) existing()[2]).longValue();
	}

	/** A new name in the same folder; a folder's entries move with it. */
	public void rename(String name)
	{
		Object[] record = existing();
		String key = (String) record[1];
		// The search for the parent's end starts before the last character, so a folder key's
		// trailing '/' is not taken as the cut: phone/pages/ gives phone/, and phone/pages/a.txt
		// gives phone/pages/.
		String parent = key.substring(0, key.lastIndexOf('/', key.length() - 2) + 1);
		String renamed = parent + name + (key.endsWith("/") ? "/" : "");
		try
		{
			Vector all = records();
			for (int i = 0; i < all.size(); i++)
			{
				Object[] each = (Object[]) all.elementAt(i);
				String eachKey = (String) each[1];
				// Every key is checked before any record is written, so a clash leaves the store
				// unchanged; for a folder, any key starting with the new name counts as a clash.
				if (eachKey.equals(renamed) || eachKey.startsWith(renamed) && key.endsWith("/"))
				{
					throw new RuntimeException("java.io.IOException: exists " + renamed);
				}
			}
			for (int i = 0; i < all.size(); i++)
			{
				Object[] each = (Object[]) all.elementAt(i);
				String eachKey = (String) each[1];
				if (eachKey.equals(key) || key.endsWith("/") && eachKey.startsWith(key))
				{
					// The folder's own record and everything under it get the new prefix: renaming
					// phone/pages/ to docs turns phone/pages/b.txt into phone/docs/b.txt.
					put(((Integer) each[0]).intValue(), renamed + eachKey.substring(key.length()), (byte[]) each[3]);
				}
			}
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
		path = renamed;
	}

	public String[] listRoots()
	{
		return new String[] { ROOT };
	}

	public long availableSize()
	{
		try
		{
			RecordStore store = store();
			try
			{
				return store.getSizeAvailable();
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
	}

	/** The bytes of the files under this folder. */
	public long directorySize()
	{
		try
		{
			long size = 0;
			Vector all = records();
			for (int i = 0; i < all.size(); i++)
			{
				Object[] each = (Object[]) all.elementAt(i);
				// The prefix test counts records at any depth below the folder, and the folder's
				// own record as well.
				if (((String) each[1]).startsWith(folder()))
				{
					size += ((byte[]) each[3]).length;
				}
			}
			return size;
		}
		catch (Exception e)
		{
			throw LocalFileAccess.failure(e);
		}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("an");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
