/*
 * Sets up only the emulator's bridge with an in-memory record store manager, without starting a
 * MIDlet. It then checks that StoreImageReader writes a table and reads back an equal one, and
 * that a store never written reads as an empty table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class StoreImageReaderTest {
	@BeforeClass
	public static void host() {
		// This is enough for record store calls to reach the memory manager.
		Common emulator = new Common(null);
		emulator.setRecordStoreManager(new MemoryRecordStoreManager());
		MIDletBridge.setMicroEmulator(emulator);
	}

	@Test
	public void tableSurvivesTheRecordStore() {
		Hashtable table = new Hashtable();
		table.put("vibration", "true");
		table.put("proxyUsername", "alice");
		StoreImageReader.writeStore("test.settings", table);
		assertEquals(table, StoreImageReader.readStore("test.settings"));
		// Writing the smaller table must replace the stored one, so the removed key does not come
		// back.
		table.remove("vibration");
		StoreImageReader.writeStore("test.settings", table);
		assertEquals(table, StoreImageReader.readStore("test.settings"));
	}

	@Test
	public void missingStoreReadsEmpty() {
		// A missing store gives an empty table, not null and not an error.
		assertTrue(StoreImageReader.readStore("test.none").isEmpty());
	}
}
