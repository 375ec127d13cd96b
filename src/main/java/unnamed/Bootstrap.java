package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * The browser's record store: record 1 holds the settings (with the upload and saved pages
 * folders), record 2 the shortcut keys, record 3 the remembered form values.
 */
public final class Bootstrap
{
	/**
	 * hasStoredData compares the record store names with this one.
	 */
	public static String storeName = "WebClient";
	/** Remembering form values: 0 ask, 1 at once, 2 never. */
	public static int formCacheMode;
	/** Forms may be sent to their own address, not only through the server's page. */
	public static boolean allowLocal = true;
	static RecordStore store;
	private static Bootstrap state;
	/** Fonts by code: 250 the one of the file manager's rows, the medium font (AppState.defaultFont). */
	public static Font[] fonts;

	static
	{
		CalraRel.classLoaded("b");
		// Sized so code 250 fits; only that slot is filled here.
		fonts = new Font[251];
		fonts[250] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	/** The images of the file manager: 26 a folder, 27 the folder above, 28 a file. */
	public static Image getImage(int id)
	{
		return TextMetrics.loadImage(String.valueOf(id));
	}

	public static boolean hasStoredData()
	{
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(storeName))
			{
				return true;
			}
		}
		return false;
	}

	static Bootstrap getState()
	{
		if (state == null)
		{
			state = new Bootstrap();
		}
		return state;
	}

	private static byte[] read(int record)
	{
		try
		{
			return store.getRecord(record);
		}
		catch (Exception e)
		{
			// Any failure, a missing record included, comes back as null, which load and
			// loadKeyMap treat as nothing saved.
			return null;
		}
	}

	private static void write(int record, ByteArrayOutputStream bytes)
	{
		try
		{
			store.setRecord(record, bytes.toByteArray(), 0, bytes.size());
		}
		catch (Exception e)
		{
		}
	}

	/** Reads the settings; an empty record leaves the defaults. */
	static void load()
	{
		byte[] data = read(1);
		if (data == null || data.length == 0)
		{
			return;
		}
		try
		{
			// The read order must match save exactly. A record cut short leaves the fields not yet
			// read at their current values.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			Settings.homePage = in.readUTF();
			Utils.flags = in.readInt();
			AppState.fullScreen = in.readBoolean();
			TextMetrics.fastMode = in.readBoolean();
			AppState.fontId = in.readByte();
			FileOpener.uploadDirectory = in.readUTF();
			FileOpener.pageDirectory = in.readUTF();
		}
		catch (Exception e)
		{
		}
		// Record 3's form values are read only when record 1 held settings.
		PageNavigator.deserializeCache(read(3));
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(Settings.homePage);
			out.writeInt(Utils.flags);
			out.writeBoolean(AppState.fullScreen);
			out.writeBoolean(TextMetrics.fastMode);
			out.writeByte(AppState.fontId);
			out.writeUTF(FileOpener.uploadDirectory);
			out.writeUTF(FileOpener.pageDirectory);
			write(1, bytes);
			byte[] cache = PageNavigator.serializeCache();
			// With no cache, record 3 keeps what it held.
			if (cache != null)
			{
				store.setRecord(3, cache, 0, cache.length);
			}
		}
		catch (Exception e)
		{
		}
	}

	/** Bytes of remembered form values to keep. */
	public static int cacheLimit()
	{
		return 2048;
	}

	/** Sets each shortcut key as saved; with nothing saved, as it comes. */
	public static void loadKeyMap()
	{
		byte[] data = read(2);
		Object[] items = MultiTapCanvas.items;
		// Two bytes per shortcut. A length that does not match the current items ignores the saved
		// map and builds the items afresh.
		if (data == null || items == null || data.length != items.length * 2)
		{
			MultiTapCanvas.buildItems();
			return;
		}
		// Each code is a big-endian short, the low byte masked so it is not sign-extended.
		// Example: bytes 0x01, 0xF0 give 496.
		for (int i = 0; i < items.length; i++)
		{
			((short[]) ((Object[]) items[i])[1])[1] = (short) ((data[2 * i] << 8) | (data[2 * i + 1] & 0xff));
		}
	}

	public static void saveKeyMap()
	{
		Object[] items = MultiTapCanvas.items;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < items.length; i++)
		{
			short code = ((short[]) ((Object[]) items[i])[1])[1];
			// write keeps the low 8 bits, so the high byte then the low byte go out, as loadKeyMap
			// reads them.
			bytes.write(code >> 8);
			bytes.write(code);
		}
		write(2, bytes);
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("b");
		fonts = new Font[251];
		fonts[250] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public static void staticSuperCleaningRoutine()
	{
		store = null;
		state = null;
		fonts = null;
	}
}
