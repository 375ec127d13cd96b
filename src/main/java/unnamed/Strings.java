package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import calrarel.CalraRel;

public class Strings {

	static {
		CalraRel.classLoaded("fh");
	}

	public static Hashtable labels = new Hashtable();

	// A key missing from the pack is shown as the key itself.
	public static String get(String key) {
		Object text = labels.get(key);
		return text == null ? key : (String) text;
	}

	// Replaces {0}, {1}... in an already looked-up text with args[0], args[1]...
	public static String format(String text, String[] args) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '{' && i + 2 < text.length() && text.charAt(i + 2) == '}') {
				int n = text.charAt(i + 1) - '0';
				if (n >= 0 && n < args.length) {
					sb.append(args[n]);
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * A pack is (writeUTF key)(writeUTF value)* to the end, as the store "shmessenger.lang". The
	 * labels are replaced only once the whole pack has been read; a null stream leaves them as they are.
	 */
	public static void load(InputStream in) throws IOException {
		if (in == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		Hashtable table = new Hashtable();
		while (data.available() > 0) {
			String key = data.readUTF();
			table.put(key, data.readUTF());
		}
		labels = table;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fh");
		labels = new Hashtable();
	}

	// Leaves an empty table: other classes' re-initializers call get, in any order.
	public static void staticSuperCleaningRoutine() {
		labels = new Hashtable();
	}
}
