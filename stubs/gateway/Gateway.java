/*
 * Stand-in for the messenger's gateway server, which can't be had here. JDK only, run on its own
 * (`java -cp target/classes gateway.Gateway [dataDir] [plainPort] [httpPort] [publicHost]`).
 * It speaks the client's protocol (packets, key exchange, login to the auth host, the session host,
 * per-account sign-in) and does the work itself: users, their service accounts and contact lists
 * come from dataDir/users.txt; it relays presence, messages, buzzes, requests and conferences
 * between the clients signed in to it, stores uploads and serves them, the themes in dataDir/themes
 * and the language packs in dataDir/langPacks. The plain port serves connection type 0; the HTTP
 * port serves type 1 (also as an HTTP proxy) and the CONNECT tunnel of type 2.
 */
package gateway;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public final class Gateway {
	static final int OFFLINE = 1;

	/** A service account of a gateway user, with its contact list. */
	static final class Account {
		final String owner;
		final int service;
		final String name;
		final String password;
		final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		final Map<String, String> displayNames = new HashMap<String, String>();
		final List<String> ignored = new ArrayList<String>();
		final List<String[]> offline = new ArrayList<String[]>();
		Link link;
		int id;
		int status = OFFLINE;
		String statusText = "";

		Account(String owner, int service, String name, String password) {
			this.owner = owner;
			this.service = service;
			this.name = name;
			this.password = password;
		}

		boolean hasContact(String contact) {
			for (List<String> members : groups.values()) {
				if (members.contains(contact)) {
					return true;
				}
			}
			return false;
		}

		String display(String contact) {
			String display = displayNames.get(contact);
			return display == null ? contact : display;
		}
	}

	/** One client connection: a plain socket (types 0, 2) or a series of HTTP polls (type 1). */
	final class Link {
		final byte[] key = new byte[32];
		final ByteArrayOutputStream queued = new ByteArrayOutputStream();
		OutputStream out;
		String user;
		long lastSeen = System.currentTimeMillis();
		final Map<Integer, Account> accounts = new HashMap<Integer, Account>();

		Link(OutputStream out) {
			this.out = out;
			random.nextBytes(key);
		}

		void packet(int type, byte[] body) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(bytes);
				data.write(type);
				data.writeInt(body.length);
				data.write(body);
				synchronized (this) {
					if (out != null) {
						out.write(bytes.toByteArray());
						out.flush();
					} else {
						queued.write(bytes.toByteArray());
					}
				}
			} catch (IOException e) {
				close();
			}
		}

		void send(int op, int account, Object... fields) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(op);
			body.write(account);
			for (Object field : fields) {
				byte[] bytes = field instanceof byte[] ? (byte[]) field : utf8(String.valueOf(field) + '\0');
				body.write(bytes, 0, bytes.length);
			}
			packet(0, body.toByteArray());
		}

		void greet() {
			packet(32, modulus);
			packet(33, key);
		}

		void close() {
			synchronized (Gateway.this) {
				for (Account account : new ArrayList<Account>(accounts.values())) {
					signOut(account);
				}
				accounts.clear();
				links.values().removeIf(l -> l == this);
			}
			synchronized (this) {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ignored) {
				}
			}
		}
	}

	final File dataDir;
	final String publicHost;
	final int httpPort;
	final SecureRandom random = new SecureRandom();
	final BigInteger privateExponent;
	final BigInteger modulusValue;
	final byte[] modulus;
	final Map<String, String> passwords = new HashMap<String, String>();
	final List<Account> accounts = new ArrayList<Account>();
	/** Logged-in links by their token (also the HTTP session id). */
	final Map<String, Link> links = new HashMap<String, Link>();
	final Map<String, List<Account>> conferences = new HashMap<String, List<Account>>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	int permissions[] = { 0xFFFFF, 0x8802F, 0x886EF, 0, 0, 0x40 };

	public Gateway(File dataDir, int httpPort, String publicHost) throws IOException {
		this.dataDir = dataDir;
		this.httpPort = httpPort;
		this.publicHost = publicHost;
		BigInteger p = BigInteger.probablePrime(512, random);
		BigInteger q = BigInteger.probablePrime(512, random);
		BigInteger e = BigInteger.valueOf(65537L);
		while (!p.subtract(BigInteger.ONE).gcd(e).equals(BigInteger.ONE) || !q.subtract(BigInteger.ONE).gcd(e).equals(BigInteger.ONE)) {
			p = BigInteger.probablePrime(512, random);
		}
		modulusValue = p.multiply(q);
		privateExponent = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		modulus = modulusValue.toByteArray();
		readUsers(new File(dataDir, "users.txt"));
	}

	private void readUsers(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String user = null;
			Account account = null;
			for (String line; (line = reader.readLine()) != null;) {
				String[] words = line.trim().split("\\s+");
				if (words[0].length() == 0 || words[0].startsWith("#")) {
					continue;
				}
				if (words[0].equals("user")) {
					passwords.put(user = words[1], words[2]);
				} else if (words[0].equals("account")) {
					accounts.add(account = new Account(user, Integer.parseInt(words[1]), words[2], words[3]));
				} else if (words[0].equals("group")) {
					List<String> members = new ArrayList<String>();
					for (int i = 2; i < words.length; i++) {
						String[] contact = words[i].split("=", 2);
						members.add(contact[0]);
						if (contact.length > 1) {
							account.displayNames.put(contact[0], contact[1].replace('_', ' '));
						}
					}
					account.groups.put(words[1].replace('_', ' '), members);
				} else if (words[0].equals("ignore")) {
					for (int i = 1; i < words.length; i++) {
						account.ignored.add(words[i]);
					}
				} else if (words[0].equals("permissions")) {
					for (int i = 1; i < words.length; i++) {
						permissions[i - 1] = Integer.parseInt(words[i]);
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Splits a client string (writeUTF bytes without the length) at its zero characters. */
	static String[] fields(byte[] frame, int from, int to) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeShort(to - from);
			data.write(frame, from, to - from);
			String text = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())).readUTF();
			return text.split("\0", -1);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	byte[] decrypt(Link link, byte[] body) throws Exception {
		javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(link.key, "AES"));
		byte[] frame = aes.doFinal(body);
		int length = frame.length - frame[frame.length - 1];
		byte[] plain = new byte[length];
		System.arraycopy(frame, 0, plain, 0, length);
		return plain;
	}

	/** Handles one packet from a client; returns false when the link is to be closed. */
	boolean packet(Link link, int type, byte[] body) throws Exception {
		link.lastSeen = System.currentTimeMillis();
		switch (type) {
		case 0:
			return frame(link, body, false);
		case 1:
			return frame(link, decrypt(link, body), true);
		case 38: {
			byte[] key = new BigInteger(1, body).modPow(privateExponent, modulusValue).toByteArray();
			int from = Math.max(0, key.length - 32);
			System.arraycopy(key, from, link.key, 32 - (key.length - from), key.length - from);
			return true;
		}
		case 255:
			return false;
		default:
			return true;
		}
	}

	boolean frame(Link link, byte[] frame, boolean encrypted) {
		int op = frame[0] & 255;
		int id = frame[1] & 255;
		String[] f = fields(frame, 2, frame.length);
		synchronized (this) {
			Account account = link.accounts.get(id);
			switch (op) {
			case 0:
			case 1:
				if (encrypted) {
					signIn(link, id, f[0], f[1], op == 1);
				}
				break;
			case 3:
				if (account != null) {
					message(account, f[0], f[1]);
				}
				break;
			case 5:
				if (account != null && account.groups.get(f[0]) != null) {
					for (String contact : account.groups.get(f[0])) {
						message(account, contact, f[1]);
					}
				}
				break;
			case 6:
				relay(account, f[0], 6, account == null ? null : new Object[] { utf8(account.name) });
				break;
			case 7:
				if (account != null && find(account.service, f[0]) != null && find(account.service, f[0]).link != null) {
					Account contact = find(account.service, f[0]);
					link.send(7, id, f[0], contact.statusText.length() > 0 ? contact.statusText : statusName(contact.status));
				}
				break;
			case 10:
				relay(account, f[0], 10, account == null ? null : new Object[] { account.name, "Please add me to your list", account.name });
				if (account != null) {
					account.groups.get(groupOrFirst(account, f[1])).add(f[0]);
				}
				break;
			case 11:
				answerRequest(account, f[0], f[1]);
				break;
			case 13:
				if (account != null) {
					Account contact = find(account.service, f[0]);
					link.send(13, id, f[0], contact == null || contact.link == null ? "offline" : "online");
				}
				break;
			case 14:
				avatar(link, id, f[0], Integer.parseInt(f[2]), Integer.parseInt(f[3]));
				break;
			case 15:
				System.out.println("gateway: " + link.user + " shared " + f[0]);
				break;
			case 17:
				if (account != null && !account.groups.containsKey(f[0])) {
					account.groups.put(f[0], new ArrayList<String>());
				}
				break;
			case 20:
				if (account != null && account.groups.get(f[1]) != null && account.groups.get(f[1]).remove(f[0])) {
					account.groups.get(groupOrFirst(account, f[2])).add(f[0]);
				}
				break;
			case 21:
				for (Account signedIn : link.accounts.values()) {
					signedIn.status = Integer.parseInt(f[0]);
					signedIn.statusText = f[1];
					presence(signedIn);
				}
				break;
			case 23:
				if (account != null && !account.ignored.contains(f[0])) {
					account.ignored.add(f[0]);
				}
				break;
			case 24:
				if (account != null) {
					account.ignored.remove(f[0]);
				}
				break;
			case 31:
				if (account != null) {
					signOut(account);
				}
				break;
			case 64:
				themeList(link);
				break;
			case 65:
				theme(link, new String(frame, 2, frame.length - 2));
				break;
			case 81:
				invite(account, f[0], f[1]);
				break;
			case 82:
				answerInvite(account, f[0], f[1], f[2]);
				break;
			case 84:
				conferenceMessage(account, f[0], f[1]);
				break;
			case 85:
				leave(account, f[0]);
				break;
			case 63:
			case 240:
			case 241:
			case 247:
				break;
			case 242:
				login(link, f[0], f[1]);
				break;
			case 244:
				return session(link, f[0]);
			case 255:
				return false;
			default:
				System.out.println("gateway: op " + op + " not handled");
			}
		}
		return true;
	}

	private String groupOrFirst(Account account, String group) {
		if (!account.groups.containsKey(group)) {
			if (account.groups.isEmpty()) {
				account.groups.put(group, new ArrayList<String>());
			} else {
				group = account.groups.keySet().iterator().next();
			}
		}
		return group;
	}

	static String statusName(int status) {
		return new String[] { "Available", "Offline", "Busy", "Away" }[status & 3];
	}

	Account find(int service, String name) {
		for (Account account : accounts) {
			if (account.service == service && account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	void login(Link link, String user, String password) {
		String known = passwords.get(user);
		if (known == null || !known.equals(password)) {
			link.send(242, 255, utf8("Wrong user name or password."));
			return;
		}
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		Link session = new Link(null);
		session.user = user;
		links.put(token, session);
		link.send(242, 255, token, publicHost);
	}

	/** Op 244: the token names the session prepared at login; this link becomes it. */
	boolean session(Link link, String token) {
		Link prepared = links.get(token);
		if (prepared == null || prepared.accounts.size() > 0) {
			link.send(244, 0, utf8("Session expired, please sign in again."));
			return false;
		}
		link.user = prepared.user;
		links.put(token, link);
		link.send(244, 0, new byte[0]);
		return true;
	}

	void signIn(Link link, int id, String name, String password, boolean invisible) {
		Account account = find(id >> 4, name);
		if (link.user == null || account == null || !account.owner.equals(link.user) || !account.password.equals(password)) {
			link.send(0, id, utf8("Wrong account name or password."));
			return;
		}
		if (account.link != null && account.link != link) {
			Link old = account.link;
			old.accounts.remove(account.id);
			old.send(31, account.id);
		}
		account.link = link;
		account.id = id;
		account.status = invisible ? OFFLINE : 0;
		link.accounts.put(id, account);
		link.send(0, id, new byte[0]);
		List<Object> masks = new ArrayList<Object>();
		for (int mask : permissions) {
			masks.add(mask);
		}
		link.send(30, id, masks.toArray());
		groupOrFirst(account, "Friends");
		for (Map.Entry<String, List<String>> group : account.groups.entrySet()) {
			List<Object> fields = new ArrayList<Object>();
			fields.add(group.getKey());
			fields.add(group.getValue().size());
			for (String contact : group.getValue()) {
				Account other = find(account.service, contact);
				fields.add(contact);
				fields.add(account.display(contact));
				fields.add(other == null || other.link == null ? OFFLINE : other.status);
			}
			link.send(2, id, fields.toArray());
		}
		List<Object> ignored = new ArrayList<Object>();
		ignored.add(account.ignored.size());
		ignored.addAll(account.ignored);
		link.send(22, id, ignored.toArray());
		for (String[] message : account.offline) {
			link.send(4, id, (Object[]) message);
		}
		account.offline.clear();
		presence(account);
	}

	void signOut(Account account) {
		if (account.link != null) {
			account.link.accounts.remove(account.id);
			account.link = null;
			account.status = OFFLINE;
			presence(account);
		}
		for (String conference : new ArrayList<String>(conferences.keySet())) {
			if (conferences.get(conference).contains(account)) {
				leave(account, conference);
			}
		}
	}

	/** Tells every signed-in account that lists this one of its presence. */
	void presence(Account account) {
		for (Account other : accounts) {
			if (other != account && other.link != null && other.service == account.service && other.hasContact(account.name)) {
				other.link.send(9, other.id, account.name, account.link == null ? OFFLINE : account.status);
			}
		}
	}

	void message(Account from, String to, String text) {
		Account target = find(from.service, to);
		if (target == null || target.ignored.contains(from.name)) {
			return;
		}
		if (target.link == null) {
			target.offline.add(new String[] { from.name, String.valueOf(System.currentTimeMillis()), text });
		} else {
			target.link.send(3, target.id, from.name, text);
		}
	}

	/** Sends an op to a signed-in contact of the same service. */
	void relay(Account from, String to, int op, Object[] fields) {
		Account target = from == null ? null : find(from.service, to);
		if (target != null && target.link != null && !target.ignored.contains(from.name)) {
			target.link.send(op, target.id, fields);
		}
	}

	void answerRequest(Account account, String from, String answer) {
		Account requester = account == null ? null : find(account.service, from);
		if (requester == null) {
			return;
		}
		if (answer.equals("0")) {
			String group = groupOrFirst(requester, "Friends");
			for (Map.Entry<String, List<String>> entry : requester.groups.entrySet()) {
				if (entry.getValue().contains(account.name)) {
					group = entry.getKey();
				}
			}
			if (requester.link != null) {
				requester.link.send(11, requester.id, "0", group, account.name, String.valueOf(account.link == null ? OFFLINE : account.status), requester.display(account.name));
			}
		} else {
			for (List<String> members : requester.groups.values()) {
				members.remove(account.name);
			}
			if (requester.link != null) {
				requester.link.send(11, requester.id, "x", account.name);
			}
		}
	}

	void avatar(Link link, int id, String contact, int width, int height) {
		File file = new File(new File(dataDir, "avatars"), contact + ".png");
		if (!file.isFile()) {
			return;
		}
		try {
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(file);
			java.awt.image.BufferedImage scaled = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
			scaled.createGraphics().drawImage(image, 0, 0, width, height, null);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(scaled, "png", png);
			link.send(14, id, contact, png.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void themeList(Link link) {
		File[] themes = new File(dataDir, "themes").listFiles();
		List<Object> fields = new ArrayList<Object>();
		if (themes != null) {
			java.util.Arrays.sort(themes);
			for (File theme : themes) {
				String name = theme.getName();
				if (name.endsWith(".shtheme")) {
					fields.add(name.substring(0, name.length() - 8));
					fields.add(name.substring(0, name.length() - 8).replace('_', ' '));
				}
			}
		}
		fields.add(0, fields.size() / 2);
		link.send(64, 255, fields.toArray());
	}

	void theme(Link link, String name) {
		File file = new File(new File(dataDir, "themes"), name + ".shtheme");
		if (name.indexOf('/') < 0 && file.isFile()) {
			link.send(65, 255, read(file));
		}
	}

	void invite(Account account, String conference, String contact) {
		if (account == null) {
			return;
		}
		List<Account> members = conferences.get(conference);
		if (members == null) {
			conferences.put(conference, members = new ArrayList<Account>());
			members.add(account);
		}
		Account target = find(account.service, contact);
		if (target == null || target.link == null) {
			account.link.send(82, account.id, conference, contact, "is offline");
		} else {
			target.link.send(81, target.id, conference, account.name, "Join my conference");
		}
	}

	void answerInvite(Account account, String conference, String inviter, String answer) {
		List<Account> members = conferences.get(conference);
		if (account == null || members == null) {
			return;
		}
		if (!answer.equals("0")) {
			Account host = find(account.service, inviter);
			if (host != null && host.link != null) {
				host.link.send(82, host.id, conference, account.name, "declined");
			}
			return;
		}
		for (Account member : members) {
			member.link.send(83, member.id, conference, account.name, "0");
			account.link.send(83, account.id, conference, member.name, "0");
		}
		members.add(account);
	}

	void conferenceMessage(Account account, String conference, String text) {
		List<Account> members = conferences.get(conference);
		if (account == null || members == null || !members.contains(account)) {
			return;
		}
		for (Account member : members) {
			if (member != account) {
				member.link.send(84, member.id, conference, account.name, text);
			}
		}
	}

	void leave(Account account, String conference) {
		List<Account> members = conferences.get(conference);
		if (account == null || members == null || !members.remove(account)) {
			return;
		}
		for (Account member : members) {
			member.link.send(83, member.id, conference, account.name, "1");
		}
		if (members.isEmpty()) {
			conferences.remove(conference);
		}
	}

	static byte[] read(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Reads packets from a stream until its end or a close packet; returns the packets read. */
	static List<Object[]> packets(DataInputStream in, boolean untilRequestEnd) throws IOException {
		List<Object[]> packets = new ArrayList<Object[]>();
		for (int type; (type = in.read()) >= 0;) {
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			if (untilRequestEnd && type == 254) {
				break;
			}
			packets.add(new Object[] { type, body });
		}
		return packets;
	}

	/** A plain protocol connection, types 0 and 2: a session or an upload. */
	void serve(Socket socket, InputStream input, OutputStream output) throws IOException {
		DataInputStream in = new DataInputStream(input);
		Link link = new Link(output);
		link.greet();
		int type = in.read();
		if (type < 0) {
			return;
		}
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		if (type == 0 && (body[0] & 255) == 244) {
			upload(in, body, output);
			return;
		}
		try {
			for (boolean open = packet(link, type, body); open; open = packet(link, type, body)) {
				if ((type = in.read()) < 0) {
					break;
				}
				body = new byte[in.readInt()];
				in.readFully(body);
			}
		} catch (Exception e) {
			if (!(e instanceof IOException)) {
				e.printStackTrace();
			}
		} finally {
			link.close();
			socket.close();
		}
	}

	/** Upload frames: 244 token, 32 name, 33 chunks, 34 name; answers op 35 with the file's URL. */
	void upload(DataInputStream in, byte[] first, OutputStream output) throws IOException {
		String token = new String(first, 2, first.length - 2);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		String name = "file";
		boolean complete = false;
		for (int type; !complete && (type = in.read()) >= 0;) {
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			if (type != 0) {
				continue;
			}
			int op = body[0] & 255;
			if (op == 32) {
				name = fields(body, 2, body.length)[0];
			} else if (op == 33) {
				content.write(body, 2, body.length - 2);
			} else {
				complete = op == 34;
			}
		}
		String url;
		synchronized (this) {
			// a cancelled upload closes its connection before op 34: nothing is stored
			if (!complete || !links.containsKey(token)) {
				return;
			}
			String path = "/files/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "/" + name.replace(' ', '_');
			files.put(path, content.toByteArray());
			url = "http://" + publicHost + ":" + httpPort + path;
		}
		File stored = new File(new File(dataDir, "uploads"), name.replace('/', '_'));
		stored.getParentFile().mkdirs();
		FileOutputStream file = new FileOutputStream(stored);
		try {
			file.write(content.toByteArray());
		} finally {
			file.close();
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		new Link(reply).send(35, 0, utf8(url));
		output.write(reply.toByteArray());
		output.flush();
	}

	/** The HTTP port: CONNECT tunnels, the HTTP transport, uploads, files and language packs. */
	void http(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		String request = line(in);
		Map<String, String> headers = new HashMap<String, String>();
		for (String header; (header = line(in)).length() > 0;) {
			int colon = header.indexOf(':');
			headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
		}
		String[] words = request.split(" ");
		if (words.length < 2) {
			return;
		}
		if (words[0].equals("CONNECT")) {
			out.write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
			out.flush();
			serve(socket, in, out);
			return;
		}
		String path = words[1];
		if (path.startsWith("http://")) {
			int slash = path.indexOf('/', 7);
			path = slash < 0 ? "/" : path.substring(slash);
		}
		byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
		new DataInputStream(in).readFully(body);
		if (words[0].equals("GET")) {
			byte[] content = get(path);
			out.write(utf8((content == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK") + "\r\nContent-Length: " + (content == null ? 0 : content.length) + "\r\nConnection: close\r\n\r\n"));
			if (content != null) {
				out.write(content);
			}
		} else {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			poll(path.substring(1), body, reply);
			out.write(utf8("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.size() + "\r\nConnection: close\r\n\r\n"));
			reply.writeTo(out);
		}
		out.flush();
		socket.close();
	}

	byte[] get(String path) {
		synchronized (this) {
			if (files.containsKey(path)) {
				return files.get(path);
			}
		}
		File file = new File(dataDir, path.startsWith("/files/langPacks/") ? path.substring(7) : "-");
		return path.indexOf("..") < 0 && file.isFile() ? read(file) : null;
	}

	/** One HTTP poll: a new session (empty id), an upload, or the packets of a known session. */
	void poll(String sessionId, byte[] body, ByteArrayOutputStream reply) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		List<Object[]> packets = packets(in, false);
		Link link;
		synchronized (this) {
			link = links.get(sessionId);
		}
		if (link == null && !packets.isEmpty() && (Integer) packets.get(0)[0] == 0 && (((byte[]) packets.get(0)[1])[0] & 255) == 244) {
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			for (Object[] packet : packets) {
				new Link(frames).packet((Integer) packet[0], (byte[]) packet[1]);
			}
			byte[] first = (byte[]) packets.get(0)[1];
			DataInputStream rest = new DataInputStream(new ByteArrayInputStream(frames.toByteArray()));
			rest.skipBytes(5 + first.length);
			upload(rest, first, reply);
			return;
		}
		if (link == null) {
			link = new Link(null);
			sessionId = "h" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			synchronized (this) {
				links.put(sessionId, link);
			}
			link.packet(253, utf8(sessionId));
			link.greet();
		}
		boolean open = true;
		for (Object[] packet : packets) {
			if ((Integer) packet[0] != 254 && open) {
				open = packet(link, (Integer) packet[0], (byte[]) packet[1]);
			}
		}
		synchronized (this) {
			// op 244 moves the link to its token; the poll id keeps naming it
			links.put(sessionId, link);
		}
		if (!open) {
			link.close();
			link.packet(255, new byte[0]);
		}
		synchronized (link) {
			link.queued.writeTo(reply);
			link.queued.reset();
		}
	}

	/** A line of an HTTP head, without its line end (the proxy stand-in reads its requests with it too). */
	public static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/** Closes HTTP sessions that have not polled for a minute (their close packet never comes). */
	void expire() {
		synchronized (this) {
			for (Link link : new ArrayList<Link>(links.values())) {
				if (link.out == null && link.user != null && System.currentTimeMillis() - link.lastSeen > 60000L && !link.accounts.isEmpty()) {
					link.close();
				}
			}
		}
	}

	void listen(final ServerSocket server, final boolean http) {
		Thread acceptor = new Thread("gateway-" + server.getLocalPort()) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread() {
							public void run() {
								try {
									if (http) {
										http(socket);
									} else {
										serve(socket, socket.getInputStream(), socket.getOutputStream());
									}
								} catch (Exception e) {
									if (!(e instanceof IOException)) {
										e.printStackTrace();
									}
								} finally {
									try {
										socket.close();
									} catch (IOException ignored) {
									}
								}
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/gateway");
		int plainPort = args.length > 1 ? Integer.parseInt(args[1]) : 6652;
		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
		String publicHost = args.length > 3 ? args[3] : "session.im-service.example";
		Gateway gateway = new Gateway(dataDir, httpPort, publicHost);
		gateway.listen(new ServerSocket(plainPort), false);
		gateway.listen(new ServerSocket(httpPort), true);
		System.out.println("gateway: plain port " + plainPort + ", HTTP port " + httpPort + ", session host " + publicHost);
		while (true) {
			Thread.sleep(10000L);
			gateway.expire();
		}
	}
}
