/*
 * Checks Strings: format fills numbered placeholders and leaves others alone, get returns the key
 * when no label exists, and load is all or nothing. A pack cut short throws and leaves the current
 * labels in place, while a whole one is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

public class StringsTest {
	@Test
	public void formatFillsNumberedPlaceholders() {
		// {x} is not numbered, so it stays as written.
		assertEquals("Bob wants to add you: hi. {x}", Strings.format("{0} wants to add you: {1}. {x}", new String[] { "Bob", "hi" }));
		assertEquals("missing", Strings.get("missing"));
	}

	@Test
	public void aTruncatedPackLeavesTheLabels() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("version");
		out.writeUTF("1.0.0");
		out.writeUTF("srvTitle");
		// The same table is put in place and held here, so assertSame can show a failed load did
		// not swap it.
		Hashtable labels = Strings.labels = new Hashtable();
		try {
			// Cutting off 3 bytes ends the stream inside the "srvTitle" entry, so load throws
			// IOException.
			Strings.load(new ByteArrayInputStream(bytes.toByteArray(), 0, bytes.size() - 3));
			fail("no error");
		} catch (IOException expected) {
		}
		assertSame(labels, Strings.labels);
		// 16 bytes are exactly the first pair: "version" takes 2+7 bytes and "1.0.0" takes 2+5.
		Strings.load(new ByteArrayInputStream(bytes.toByteArray(), 0, 16));
		assertEquals("1.0.0", Strings.get("version"));
	}
}
