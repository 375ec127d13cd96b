/*
 * Speaks to the gateway as a second user so the tests can see how the phone reacts to another
 * client. The constructor logs in through an auth server with opcode 242, then moves to the server
 * named in the reply with opcode 244. Every reply arrives through onMessage, which queues a copy,
 * and await takes the first queued frame with the wanted opcode. The two methods share the frames
 * vector under the object's lock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/** A second client for the tests, on the messenger's own socket transport: it logs in and signs one account in. */
final class Peer implements MessageListener {
	private SocketTransport transport = new SocketTransport();
	private final Vector frames = new Vector();

	/**
	 * The 242 reply holds two NUL-separated fields: a token in field 0 and the host to reconnect
	 * to in field 1.
	 */
	Peer(String user, String password) throws Exception {
		transport.connect("auth.im-service.example", 6652, this, null, 0);
		transport.writeEncrypted(242, 255, utf(user + "\0" + password + "\0"));
		String[] token = fields(await(242));
		transport.disconnect();
		// The first transport has been disconnected, so a fresh one carries the session.
		transport = new SocketTransport();
		transport.connect(token[1], 6652, this, null, 0);
		transport.writeEncrypted(244, 0, utf(token[0]));
		await(244);
	}

	void signIn(int account, String name, String password) throws Exception {
		// Opcode 0 carries the account slot as its second value and name NUL password NUL as
		// payload. The call returns only once a reply with opcode 0 has come.
		transport.writeEncrypted(0, account, utf(name + "\0" + password + "\0"));
		await(0);
	}

	void send(int op, int account, String payload) throws Exception {
		transport.write(op, account, utf(payload));
	}

	void close() {
		transport.write(255, 0, null);
		transport.disconnect();
	}

	/** Waits for the next frame with this opcode; returns its payload. */
	synchronized byte[] await(int op) throws Exception {
		// Frames with other opcodes stay queued for a later await. wait releases the lock so
		// onMessage can add frames while this waits, for at most about 10 seconds in all.
		long end = System.currentTimeMillis() + 10000L;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < frames.size(); i++) {
				byte[] frame = (byte[]) frames.elementAt(i);
				if ((frame[0] & 255) == op) {
					frames.removeElementAt(i);
					// A frame's byte 0 is the opcode and its payload starts at byte 2. A 5-byte
					// frame gives a 3-byte payload.
					byte[] payload = new byte[frame.length - 2];
					System.arraycopy(frame, 2, payload, 0, payload.length);
					return payload;
				}
			}
			wait(100L);
		}
		throw new AssertionError("no op " + op);
	}

	static String[] fields(byte[] payload) throws Exception {
		// Splitting on NUL drops trailing empty strings, so "tok\0host\0" gives two fields.
		return new String(payload, "UTF-8").split("\0");
	}

	static byte[] utf(String text) throws Exception {
		// writeUTF writes a two-byte length, then the text in modified UTF-8. The copy drops the
		// length, so "ab" becomes 0,2,'a','b' and then just 'a','b'. Text longer than 65535
		// encoded bytes makes writeUTF throw.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(text);
		byte[] data = new byte[bytes.size() - 2];
		System.arraycopy(bytes.toByteArray(), 2, data, 0, data.length);
		return data;
	}

	public synchronized void onMessage(byte[] data, int length) {
		// Only the first length bytes of data belong to the frame, so just those are copied before
		// queuing. notifyAll then wakes any await.
		byte[] frame = new byte[length];
		System.arraycopy(data, 0, frame, 0, length);
		frames.addElement(frame);
		notifyAll();
	}

	public void onConnectionLost() {
	}
}
