/*
 * Saves and loads data in record stores that hold one record each. The data is either a string
 * table, written as alternating UTF key and value strings, or raw bytes. Writers delete every
 * existing record and then add one, and readers treat any record count other than one as absent.
 * Instances and readImageAt decode images from a stream in which each image follows a big-endian
 * length of two bytes, or three when the long-size flag is set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public class StoreImageReader {

	private DataInputStream input;
	/**
	 * When true, image lengths are read as three bytes instead of two.
	 */
	private boolean extraByte;

	public StoreImageReader() {
	}

	/**
	 * Returns an empty table when the store cannot be opened or does not hold exactly one record.
	 * If parsing fails partway, the pairs read so far are kept. Errors are printed, not thrown.
	 */
	public static Hashtable readStore(String name) {
		Hashtable ht = new Hashtable();
		RecordStore rs = null;
		try {
			rs = CalraRel.openRecordStore(name, false,"");
			RecordEnumeration enumeration = rs.enumerateRecords(null, null,
					false);
			if (enumeration.numRecords() != 1) {
				rs.closeRecordStore();
				return ht;
			}
			byte[] record = enumeration.nextRecord();
			if (record != null) {
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(record));
				// Reads key/value pairs until the record's bytes run out.
				while (true) {
					if (in.available() == 0)
						break;
					String key = in.readUTF();
					String value = in.readUTF();
					ht.put(key, value);
				}
				in.close();
				rs.closeRecordStore();
			} else {
				throw new NullPointerException();
			}
		} catch (Exception e) {
			System.err.println(new StringBuffer("Store name: ").append(name)
					.toString());
			e.printStackTrace();
		} finally {
			// Closing runs on every path, so failures here, including a second close after the
			// early return, are swallowed.
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return ht;
	}

	/**
	 * Replaces the store's contents with one record built from ht. Every value must be a String;
	 * otherwise the cast fails after the old records are already deleted, and nothing is added.
	 */
	public static void writeStore(String name, Hashtable ht) {
		RecordStore rs = null;
		try {
			rs = CalraRel.openRecordStore(name, true,"");
			RecordEnumeration enumeration = rs.enumerateRecords(null, null,
					false);
			// The enumeration is not kept updated, so its record count stays fixed while the
			// records are deleted.
			for (int i = 0; i < enumeration.numRecords(); i++) {
				rs.deleteRecord(enumeration.nextRecordId());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			Enumeration en = ht.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				dataOut.writeUTF(key);
				Object value = ht.get(key);
				dataOut.writeUTF((String) value);
			}
			byte[] data = out.toByteArray();
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same replace-with-one-record scheme for raw bytes, storing length bytes of data starting at
	 * offset.
	 */
	public static void writeRecord(String name, byte[] data, int offset,
			int length) {
		RecordStore rs = null;
		try {
			rs = CalraRel.openRecordStore(name, true,"");
			RecordEnumeration enumeration = rs.enumerateRecords(null, null,
					false);
			for (int i = 0; i < enumeration.numRecords(); i++) {
				rs.deleteRecord(enumeration.nextRecordId());
			}
			rs.addRecord(data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null when the store is missing, fails to read, or holds a number of records other
	 * than one. The early return still passes through finally, which closes the store.
	 */
	public static byte[] readRecord(String name) {
		RecordStore rs = null;
		byte[] record = null;
		try {
			rs = CalraRel.openRecordStore(name, false,"");
			RecordEnumeration enumeration = rs.enumerateRecords(null, null,
					false);
			if (enumeration.numRecords() != 1) {
				return null;
			}
			record = enumeration.nextRecord();
			if (record == null) {
				throw new NullPointerException();
			}
		} catch (Exception e) {
			System.err.println(new StringBuffer("Store name: ").append(name)
					.toString());
			e.printStackTrace();
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return record;
	}

	/**
	 * Uses two-byte length prefixes.
	 */
	public StoreImageReader(InputStream in) {
		this(in, false);
	}

	public StoreImageReader(InputStream in, boolean extraNumber) {
		input = new DataInputStream(in);
		extraByte = extraNumber;
	}

	/**
	 * Each call reads the next image from the stream, so successive calls walk through consecutive
	 * images.
	 */
	public Image loadImage() {
		return readImage(input, extraByte);
	}

	static {
		CalraRel.classLoaded("fm");
	}

	/**
	 * The length is big-endian: with longSize the bytes 0x01 0x02 0x03 give 66051, and without it
	 * 0x02 0x03 give 515. A zero length returns null instead of an image, and any failure,
	 * including a checked IOException, is rethrown unchecked.
	 */
	private static Image readImage(DataInputStream in, boolean longSize)
			{
		try {
			byte[] data;
			int size = longSize ? (in.read() << 16) : 0;
			size += in.read() << 8;
			size += in.read();
			data = new byte[size];
			in.readFully(data);
			Image image = null;
			if (size != 0) {
				image = Image.createImage(data, 0, size);
			}
			return image;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Skips count length-prefixed entries and decodes the next one, so count 0 reads the first
	 * image.
	 */
	public static Image readImageAt(InputStream in, int count, boolean longSize)
			throws IOException {
		DataInputStream dataInputStream = new DataInputStream(in);
		int i = 0;
		while (i < count) {
			int length = longSize ? dataInputStream.read() << 16 : 0;
			length += dataInputStream.read() << 8;
			length += dataInputStream.read();
			dataInputStream.skip(length);
			++i;
		}
		return StoreImageReader.readImage(dataInputStream, longSize);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fm");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
