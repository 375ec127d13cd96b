/*
 * A small proxy server for the browser. JDK only, run on its own
 * (`java -cp target/classes proxy.Proxy [webDir] [port]`, defaults stubs/proxy/web and 8090). The
 * browser asks for every address through this HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), which
 * answers with the page compiled, so the phone only decodes, lays out, draws and navigates it. The
 * web is a folder: http://<host>/<path> is webDir/<host>/<path>, a folder giving its index.wml or
 * else its index.html. Requests come proxy-style (`GET http://host/path HTTP/1.1`) or with a Host
 * header. Every answer is computed from the request and the folder:
 * - an HTML page or a WML deck (its card `?card=<id>`, else the first): the page stream below, type
 *   application/x-page-ops. In a deck `#card` becomes `deck.wml?card=card`, a `<go>`'s postfields
 *   join its address (GET) or make a form of hidden fields (POST); `$name` and `$(name)` stay as
 *   written in addresses, values and the card's text (the phone, which holds the variables, expands them);
 * - other files: their bytes (png, gif, jpg with their image type); a missing one: 404 with a text;
 * - a form sent to a page of the folder (a POST, or a GET with a query to an HTML page): a page that
 *   lists its fields, `name = value` a line (an uploaded file: its name and size in bytes);
 * - http://search.browser.example/s?e=..&q=<words>: links to the folder's pages whose text or title holds the words as one
 *   phrase (case aside);
 * - a request holding clientAction=<mark>.click (a form with target 0): see clientAction below;
 * - http://command/command=lookfileList&path=<path>: the files kept for the phone in the folder `files`
 *   beside the web folder (see command below).
 *
 * The page stream is big-endian java.io.DataOutputStream: operations, each an opcode byte and its
 * arguments (UTF = writeUTF, INT = writeInt, BOOL = writeBoolean), ending with op 0:
 *  0 END
 *  1 TITLE(UTF title)
 *  2 BASE(UTF url)                      the page's address, for relative addresses (right after TITLE)
 *  3 TEXT(UTF text)                     a run of text, whitespace collapsed as HTML does
 *  4 NEWLINE()                          end of a block or paragraph line
 *  5 BREAK()                            a line break inside a paragraph (<br>)
 *  6 STYLE(INT kind, INT value)         kind 1 bold (1 on, 0 off), 3 text colour 0xRRGGBB; holds to its span's end
 *  7 SPAN_BEGIN()
 *  8 SPAN_END()
 *  9 LINK(UTF href, UTF target, UTF id, UTF text)       href as written (relative allowed); target "" or a window name
 * 10 IMAGE(UTF src, UTF alt, INT width, INT height, UTF href)   width/height 0 when not given; href "" when no link
 * 11 FORM(UTF action, UTF method, INT target, UTF id)   method GET or POST; target 1: the form's name=value pairs
 *                                                       go to action; target 0: clientAction requests
 * 12 FORM_END()
 * 13 INPUT(UTF id, UTF name, UTF value, INT style, INT maxLength)   style 0 text, 2 numeric, 3 password, 4 phone; 0 = no limit
 * 14 TEXTAREA(UTF id, UTF name, UTF value, INT rows)
 * 15 CHECKBOX(UTF id, UTF name, UTF value, BOOL checked, UTF label)
 * 16 RADIO(UTF id, UTF name, UTF value, BOOL checked, UTF label)
 * 17 SELECT(UTF id, UTF name, BOOL multiple, INT count)         followed by count OPTION operations
 * 18 OPTION(UTF label, UTF value, BOOL selected)                a single select always has one selected
 * 19 BUTTON(UTF id, UTF name, UTF value, INT kind)              kind 1 submit, 2 reset (value is its label)
 * 20 HIDDEN(UTF name, UTF value)
 * 21 FILE(UTF id, UTF name, UTF accept, INT maxSize)            accept "" = any, else extensions "png,gif"; 0 = no limit
 * 22 BLOCK(UTF id, BOOL collapsed, UTF label)                   a collapsible block up to BLOCK_END; label: the toggle's text
 * 23 BLOCK_END()
 * 24 VAR(UTF name, UTF value)                                   a WML variable set when the card shows (setvar)
 * 25 SHOW_URL(UTF url)                                          a line that shows an address
 * 26 DECK()                                                     the page is a card of a WML deck (right after BASE)
 * Every link, control, form and block has an id ("e<n>", counted per client, so unique across the
 * pages the client holds), which the phone sends back in clientAction requests. Forms do not nest;
 * controls outside a form come outside any FORM.
 */
package proxy;

import gateway.Gateway;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.regex.Pattern;

public final class Proxy {
	static final int END = 0, TITLE = 1, BASE = 2, TEXT = 3, NEWLINE = 4, BREAK = 5, STYLE = 6, SPAN_BEGIN = 7,
			SPAN_END = 8, LINK = 9, IMAGE = 10, FORM = 11, FORM_END = 12, INPUT = 13, TEXTAREA = 14, CHECKBOX = 15,
			RADIO = 16, SELECT = 17, OPTION = 18, BUTTON = 19, HIDDEN = 20, FILE = 21, BLOCK = 22, BLOCK_END = 23,
			VAR = 24, SHOW_URL = 25, DECK = 26;
	static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*?)(/?)>");
	static final Pattern ATTR = Pattern.compile("([\\w:.-]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");
	static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);");
	static final Set<String> VOID = words("br img input hr meta link base setvar postfield prev noop timer");
	static final Set<String> RAW = words("script style textarea title");
	static final Set<String> BLOCKS = words("p div ul ol li table tr blockquote pre hr center dl dt dd address"
			+ " section article header footer nav main fieldset h1 h2 h3 h4 h5 h6");

	/** An element (tag in lower case, attributes, children) or a run of text (tag null) of an origin page. */
	static final class Node {
		final String tag;
		final String text;
		final Map<String, String> attrs = new HashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();

		Node(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		String attr(String name) {
			String value = attrs.get(name);
			return value == null ? "" : value;
		}

		boolean has(String name) {
			return attrs.containsKey(name);
		}

		/** Its elements named tag, in document order, at any depth. */
		List<Node> find(String name, List<Node> found) {
			for (Node child : children) {
				if (name.equals(child.tag)) {
					found.add(child);
				}
				child.find(name, found);
			}
			return found;
		}

		Node first(String name) {
			List<Node> found = find(name, new ArrayList<Node>());
			return found.isEmpty() ? null : found.get(0);
		}

		String text() {
			if (tag == null) {
				return text;
			}
			StringBuilder all = new StringBuilder();
			for (Node child : children) {
				all.append(child.tag == null || !RAW.contains(child.tag) || child.tag.equals("title") ? child.text() : " ");
			}
			return all.toString();
		}
	}

	/** A proxy client (a remote address): its id counter and the last pages sent to it, newest first. */
	static final class Client {
		int nextId = 1;
		final LinkedList<Page> pages = new LinkedList<Page>();
	}

	/** A compiled page: its operations, and the builder state that makes them. */
	static final class Page {
		final Client client;
		final String address;
		final List<Object[]> ops = new ArrayList<Object[]>();
		final StringBuilder pending = new StringBuilder();
		boolean lineStart = true;
		boolean space = true;
		boolean inForm;
		/** A card of a WML deck. */
		boolean wml;

		Page(Client client, String address, String title) {
			this.client = client;
			this.address = address;
			op(TITLE, title);
			op(BASE, address);
		}

		String id() {
			return "e" + client.nextId++;
		}

		void op(int code, Object... args) {
			flush();
			Object[] op = new Object[args.length + 1];
			op[0] = code;
			System.arraycopy(args, 0, op, 1, args.length);
			ops.add(op);
			boolean ends = code == NEWLINE || code == BREAK || code == BLOCK || code == BLOCK_END;
			if (ends || code == LINK || code == IMAGE || code == SHOW_URL || code >= INPUT && code <= FILE && code != HIDDEN && code != OPTION) {
				lineStart = space = ends;
			}
		}

		void text(String text) {
			text = text.replaceAll("[ \t\r\n\f]+", " ");
			if (space && text.startsWith(" ")) {
				text = text.substring(1);
			}
			if (text.length() > 0) {
				pending.append(text);
				space = text.endsWith(" ");
			}
		}

		void flush() {
			for (int at = 0; at < pending.length(); at += 8000) {
				ops.add(new Object[] { TEXT, pending.substring(at, Math.min(pending.length(), at + 8000)) });
				lineStart = false;
			}
			pending.setLength(0);
		}

		void newline() {
			if (pending.length() > 0 && pending.charAt(pending.length() - 1) == ' ') {
				pending.setLength(pending.length() - 1);
			}
			flush();
			if (!lineStart) {
				op(NEWLINE);
			}
		}

		void line(String text) {
			text(text);
			newline();
		}

		void span(int kind, int value, Node content) {
			op(SPAN_BEGIN);
			op(STYLE, kind, value);
			walk(content);
			op(SPAN_END);
		}

		/** Compiles the children of an HTML element or a WML card. */
		void walk(Node node) {
			for (Node child : node.children) {
				String tag = child.tag;
				if (tag == null) {
					text(child.text);
				} else if (tag.equals("br")) {
					op(BREAK);
				} else if (tag.matches("b|strong|big")) {
					span(1, 1, child);
				} else if (tag.matches("font|span") && colour(child) >= 0) {
					span(3, colour(child), child);
				} else if (tag.matches("h[1-6]")) {
					newline();
					span(1, 1, child);
					newline();
				} else if (tag.equals("a") && child.has("href")) {
					link(child);
				} else if (tag.equals("img")) {
					op(IMAGE, child.attr("src"), child.attr("alt"), number(child.attr("width")), number(child.attr("height")), "");
				} else if (tag.equals("form")) {
					form(child);
				} else if (tag.equals("input")) {
					input(child, child.attr("title"));
				} else if (tag.equals("textarea")) {
					op(TEXTAREA, id(), child.attr("name"), child.text().replaceFirst("^\r?\n", ""), child.has("rows") ? number(child.attr("rows")) : 3);
				} else if (tag.equals("select")) {
					select(child);
				} else if (tag.equals("label")) {
					label(child);
				} else if (tag.equals("details")) {
					Node summary = child.first("summary");
					newline();
					op(BLOCK, id(), !child.has("open"), summary == null ? "Details" : collapse(summary.text()));
					walk(child);
					newline();
					op(BLOCK_END);
				} else if (tag.matches("anchor|do")) {
					go(child, tag.equals("do") ? child.attr("label") : collapse(child.text()));
				} else if (tag.equals("setvar")) {
					op(VAR, child.attr("name"), child.attr("value"));
				} else if (BLOCKS.contains(tag)) {
					newline();
					text(tag.equals("li") ? "- " : "");
					walk(child);
					newline();
				} else if (!tag.matches("head|summary|go|prev|postfield|template|timer|noop|option") && !RAW.contains(tag)) {
					walk(child);
				}
			}
		}

		void link(Node a) {
			String href = wml ? deckHref(a.attr("href")) : a.attr("href");
			List<Node> images = a.find("img", new ArrayList<Node>());
			for (Node img : images) {
				op(IMAGE, img.attr("src"), img.attr("alt"), number(img.attr("width")), number(img.attr("height")), href);
			}
			String text = collapse(a.text());
			if (text.length() > 0 || images.isEmpty()) {
				op(LINK, href, a.attr("target"), id(), text.length() > 0 ? text : href);
			}
		}

		void form(Node form) {
			if (inForm) {
				walk(form);
				return;
			}
			String action = form.attr("action").length() > 0 ? form.attr("action") : address;
			newline();
			op(FORM, action, form.attr("method").equalsIgnoreCase("post") ? "POST" : "GET", form.attr("data-target").equals("0") ? 0 : 1, id());
			inForm = true;
			walk(form);
			inForm = false;
			newline();
			op(FORM_END);
		}

		void input(Node input, String label) {
			String type = input.attr("type").toLowerCase(Locale.ROOT);
			String name = input.attr("name");
			String value = input.attr("value");
			if (type.equals("hidden")) {
				op(HIDDEN, name, value);
			} else if (type.equals("checkbox") || type.equals("radio")) {
				op(type.equals("radio") ? RADIO : CHECKBOX, id(), name, input.has("value") ? value : "on", input.has("checked"), label);
			} else if (type.equals("submit") || type.equals("image")) {
				op(BUTTON, id(), name, input.has("value") ? value : input.has("alt") ? input.attr("alt") : "Submit", 1);
			} else if (type.equals("reset")) {
				op(BUTTON, id(), name, input.has("value") ? value : "Reset", 2);
			} else if (type.equals("file")) {
				op(FILE, id(), name, input.attr("accept").replaceAll("[.\\s]", ""), number(input.attr("data-maxsize")));
			} else if (!type.equals("button")) {
				int style = type.equals("password") ? 3 : type.equals("number") ? 2 : type.equals("tel") ? 4 : 0;
				if (input.attr("format").matches("(\\*|\\d+)?N+")) {
					style = 2;
				}
				op(INPUT, id(), name, value, input.has("data-style") ? number(input.attr("data-style")) : style, number(input.attr("maxlength")));
			}
		}

		/** A label around a checkbox or radio gives it its text; any other label is plain content. */
		void label(Node label) {
			for (Node input : label.find("input", new ArrayList<Node>())) {
				if (input.attr("type").matches("(?i)checkbox|radio")) {
					input(input, collapse(label.text()));
					return;
				}
			}
			walk(label);
		}

		void select(Node select) {
			List<Node> options = select.find("option", new ArrayList<Node>());
			boolean multiple = select.has("multiple") && !select.attr("multiple").equals("false");
			// a WML select names its chosen values (";" between several) in value
			List<String> chosen = Arrays.asList(select.attr("value").split(";"));
			boolean any = false;
			for (Node option : options) {
				any |= option.has("selected") || wml && chosen.contains(option.attr("value"));
			}
			op(SELECT, id(), select.attr("name"), multiple, options.size());
			for (Node option : options) {
				String label = collapse(option.text());
				boolean selected = option.has("selected") || wml && chosen.contains(option.attr("value"));
				op(OPTION, label, option.has("value") ? option.attr("value") : label, selected || !any && !multiple && option == options.get(0));
			}
		}

		/** A WML anchor or do: its go becomes a link (GET, postfields in the address) or a form of hidden fields (POST). */
		void go(Node anchor, String label) {
			Node go = anchor.first("go");
			if (go == null) {
				text(label);
				return;
			}
			StringBuilder href = new StringBuilder(deckHref(go.attr("href")));
			List<Node> fields = go.find("postfield", new ArrayList<Node>());
			if (go.attr("method").equalsIgnoreCase("post")) {
				op(FORM, href.toString(), "POST", 1, id());
				for (Node field : fields) {
					op(HIDDEN, field.attr("name"), field.attr("value"));
				}
				op(BUTTON, id(), "", label, 1);
				op(FORM_END);
				return;
			}
			for (Node field : fields) {
				href.append(href.indexOf("?") < 0 ? '?' : '&').append(encode(field.attr("name"))).append('=');
				href.append(encode(field.attr("value")).replace("%24", "$").replace("%28", "(").replace("%29", ")"));
			}
			op(LINK, href.toString(), "", id(), label.length() > 0 ? label : href.toString());
		}

		/** `#card` and `deck.wml#card` become addresses of the card: `deck.wml?card=card`. */
		String deckHref(String href) {
			int hash = href.indexOf('#');
			if (hash < 0) {
				return href;
			}
			String deck = href.substring(0, hash);
			if (deck.length() == 0) {
				String path = address.replaceFirst("[?#].*", "");
				deck = path.endsWith("/") ? "index.wml" : path.substring(path.lastIndexOf('/') + 1);
			}
			return deck + (deck.indexOf('?') < 0 ? "?" : "&") + "card=" + href.substring(hash + 1);
		}

		/** An operation's id, or null when it has none. */
		static String idOf(Object[] op) {
			int code = (Integer) op[0];
			if (code == LINK || code == FORM) {
				return (String) op[code == LINK ? 3 : 4];
			}
			return code >= INPUT && code <= BLOCK && code != OPTION && code != HIDDEN ? (String) op[1] : null;
		}

		/** A control's name, or null for other operations. */
		static String nameOf(Object[] op) {
			int code = (Integer) op[0];
			return code == HIDDEN ? (String) op[1] : code >= INPUT && code <= FILE && code != OPTION ? (String) op[2] : null;
		}

		/** The index of the operation whose id is mark (or, failing that, whose name is mark), or -1. */
		int find(String mark, boolean byName) {
			for (int i = 0; i < ops.size(); i++) {
				if (mark.equals(byName ? nameOf(ops.get(i)) : idOf(ops.get(i)))) {
					return i;
				}
			}
			return -1;
		}

		byte[] bytes() throws IOException {
			newline();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (Object[] op : ops) {
				out.writeByte((Integer) op[0]);
				for (int i = 1; i < op.length; i++) {
					if (op[i] instanceof String) {
						out.writeUTF((String) op[i]);
					} else if (op[i] instanceof Boolean) {
						out.writeBoolean((Boolean) op[i]);
					} else {
						out.writeInt((Integer) op[i]);
					}
				}
			}
			out.writeByte(END);
			return bytes.toByteArray();
		}
	}

	/** An HTTP answer. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	final File web;
	final File files;
	final Map<String, Client> clients = new HashMap<String, Client>();

	Proxy(File web) {
		this.web = web;
		this.files = new File(web.getAbsoluteFile().getParentFile(), "files");
	}

	/** Answers one request: method, absolute address, its body and that body's content type. */
	Reply answer(Client client, String method, String address, String type, byte[] body) throws IOException {
		URL url;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			return text(400, "Not an address: " + address);
		}
		List<String[]> fields = new ArrayList<String[]>();
		if (url.getQuery() != null) {
			fields.addAll(pairs(url.getQuery()));
		}
		type = type == null ? "" : type;
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			fields.addAll(multipart(body, boundary.group(1)));
		} else if (method.equals("POST")) {
			fields.addAll(pairs(new String(body, StandardCharsets.UTF_8)));
		}
		if (value(fields, "clientAction") != null) {
			return clientAction(client, value(fields, "clientAction"), fields);
		}
		String host = url.getHost().toLowerCase(Locale.ROOT);
		String path = decode(url.getPath().length() == 0 ? "/" : url.getPath());
		String page = "http://" + host + path;
		if (host.equals("search.browser.example") && path.equals("/s")) {
			return send(client, search(client, page, value(fields, "e"), value(fields, "q")));
		}
		if (host.equals("command")) {
			return command(pairs(url.getPath().substring(1)));
		}
		File file = new File(web, host + path);
		if (file.isDirectory()) {
			page += path.endsWith("/") ? "" : "/";
			file = new File(file, "index.wml").isFile() ? new File(file, "index.wml") : new File(file, "index.html");
		}
		if (host.length() == 0 || ("/" + path + "/").contains("/../") || !file.isFile()) {
			return text(404, "Not found: " + address);
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		boolean wml = name.endsWith(".wml");
		if (!name.matches(".*\\.(html?|wml)")) {
			String image = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
					: name.matches(".*\\.jpe?g") ? "image/jpeg" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
			return new Reply(200, image, Files.readAllBytes(file.toPath()));
		}
		if (method.equals("POST") || !wml && !fields.isEmpty()) {
			return send(client, received(client, page, method, fields));
		}
		Node root = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		String query = url.getQuery() == null ? "" : "?" + url.getQuery();
		if (wml) {
			List<Node> cards = root.find("card", new ArrayList<Node>());
			Node card = cards.isEmpty() ? null : cards.get(0);
			for (Node each : cards) {
				card = each.attr("id").equals(value(fields, "card")) ? each : card;
			}
			Page deck = new Page(client, page + query, card == null || card.attr("title").length() == 0 ? file.getName() : card.attr("title"));
			deck.op(DECK);
			deck.wml = true;
			if (card != null) {
				deck.walk(card);
			}
			return send(client, deck);
		}
		Page html = new Page(client, page + query, title(root, page));
		Node content = root.first("body");
		html.walk(content == null ? root : content);
		return send(client, html);
	}

	/**
	 * A target-0 request. The body (or query) holds clientAction=<mark>.click, where mark is the id
	 * (or, if it has none, the name) of the element that sent it, and the changed controls of the page
	 * keyed by their ids, as the phone writes them: a checkbox or radio "check" or "uncheck", a select
	 * the index of each chosen option among its options ("0", "2"; a multiple select repeats its id
	 * once per option, "" filling the ones not chosen), a text its text. It may also hold the name=value
	 * pairs of the mark's form, which give the state of the controls they name (a box or an option of
	 * that name is checked or chosen exactly when its value is among them). The page is the newest kept
	 * page of this client holding mark. A link is followed; otherwise the name=value pairs, then the
	 * changes by id, are applied to a copy of the mark's form, and the form is sent on as with target 1
	 * (its action and method, its name=value pairs, the mark's own pair when it is a submit button).
	 * The answer is that submission's answer. Example, form0.html as a client's first page (e2 the
	 * name, e7 and e8 the boxes, e11 and e12 the selects, e13 the submit button):
	 * clientAction=e13.click&e2=Robin&e7=uncheck&e8=check&e11=2&e12=1&e12=&e12=&e12=
	 */
	Reply clientAction(Client client, String mark, List<String[]> fields) throws IOException {
		mark = mark.replaceFirst("\\.click$", "");
		for (int pass = 0; pass < 2; pass++) {
			for (Page page : client.pages) {
				int at = page.find(mark, pass == 1);
				if (at >= 0) {
					return submit(client, page, at, fields);
				}
			}
		}
		return text(404, "No page held for this client has the element " + mark);
	}

	/** Follows the link at page.ops[at], or sends on the form holding it with the fields applied. */
	Reply submit(Client client, Page page, int at, List<String[]> fields) throws IOException {
		if (page.ops.get(at)[0].equals(LINK)) {
			return answer(client, "GET", resolve(page.address, (String) page.ops.get(at)[1]), null, new byte[0]);
		}
		int start = at;
		while (start > 0 && !page.ops.get(start)[0].equals(FORM) && !page.ops.get(start - 1)[0].equals(FORM_END)) {
			start--;
		}
		if (!page.ops.get(start)[0].equals(FORM)) {
			return text(400, "The element " + Page.idOf(page.ops.get(at)) + " is in no form");
		}
		List<Object[]> form = new ArrayList<Object[]>();
		for (int i = start; i < page.ops.size() && !page.ops.get(i)[0].equals(FORM_END); i++) {
			form.add(page.ops.get(i).clone());
		}
		for (Object[] op : form) {
			if (!values(fields, Page.nameOf(op)).isEmpty()) {
				set(form, op, values(fields, Page.nameOf(op)), true);
			}
		}
		for (Object[] op : form) {
			if (!values(fields, Page.idOf(op)).isEmpty() && !op[0].equals(FORM)) {
				set(form, op, values(fields, Page.idOf(op)), false);
			}
		}
		StringBuilder query = new StringBuilder();
		String select = null;
		for (Object[] op : form) {
			int code = (Integer) op[0];
			if (code == INPUT || code == TEXTAREA || code == BUTTON && op == form.get(at - start) && op[4].equals(1)
					|| (code == CHECKBOX || code == RADIO) && (Boolean) op[4]) {
				append(query, (String) op[2], (String) op[3]);
			} else if (code == HIDDEN) {
				append(query, (String) op[1], (String) op[2]);
			} else if (code == SELECT) {
				select = (String) op[2];
			} else if (code == OPTION && (Boolean) op[3]) {
				append(query, select, (String) op[2]);
			}
		}
		String action = resolve(page.address, (String) form.get(0)[1]);
		if (form.get(0)[2].equals("POST")) {
			return answer(client, "POST", action, "application/x-www-form-urlencoded", query.toString().getBytes(StandardCharsets.UTF_8));
		}
		return answer(client, "GET", action.replaceFirst("[?#].*", "") + "?" + query, null, new byte[0]);
	}

	static void append(StringBuilder query, String name, String value) {
		if (name.length() > 0) {
			query.append(query.length() > 0 ? "&" : "").append(encode(name)).append('=').append(encode(value));
		}
	}

	/**
	 * Sets a control of a form copy from the values sent for it: byName, the values it is submitted
	 * with (a text's text, the values of the checked boxes and of the chosen options); otherwise as
	 * the phone keys a change by id.
	 */
	static void set(List<Object[]> form, Object[] op, List<String> values, boolean byName) {
		int code = (Integer) op[0];
		if (code == INPUT || code == TEXTAREA) {
			op[3] = values.get(0);
		} else if (code == CHECKBOX || code == RADIO) {
			op[4] = byName ? values.contains(op[3]) : values.get(0).equals("check");
			for (Object[] other : form) {
				if (!byName && (Boolean) op[4] && code == RADIO && other != op && other[0].equals(RADIO) && other[2].equals(op[2])) {
					other[4] = false;
				}
			}
		} else if (code == SELECT) {
			for (int i = 1; i <= (Integer) op[4]; i++) {
				Object[] option = form.get(form.indexOf(op) + i);
				option[3] = values.contains(byName ? option[2] : String.valueOf(i - 1));
			}
		}
	}

	/**
	 * The phone's files kept here (command=lookfileList): a folder's path ("" the top, the others
	 * ending in '/') gives its entries, a line each: the name (a folder's with its '/'), the size and
	 * the time it last changed (ms), separated by tabs; a file's path gives its bytes.
	 */
	Reply command(List<String[]> args) throws IOException {
		String path = value(args, "path");
		if (!"lookfileList".equals(value(args, "command")) || path == null || ("/" + path + "/").contains("/../")) {
			return text(400, "Not a command: " + args.stream().map(arg -> arg[0] + "=" + arg[1]).collect(Collectors.joining("&")));
		}
		File file = new File(files, path);
		if (file.isFile()) {
			return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
		File[] entries = file.listFiles();
		if (entries == null) {
			return text(404, "No such folder: " + path);
		}
		Arrays.sort(entries);
		StringBuilder list = new StringBuilder();
		for (File entry : entries) {
			list.append(entry.getName()).append(entry.isDirectory() ? "/" : "").append('\t').append(entry.isFile() ? entry.length() : 0)
					.append('\t').append(entry.lastModified()).append('\n');
		}
		return new Reply(200, "text/plain; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The answer to a form sent to a page of the folder: the fields it received, a line each. */
	static Page received(Client client, String address, String method, List<String[]> fields) {
		Page page = new Page(client, address, "Form received");
		page.line("The form was sent by " + method + " to:");
		page.op(SHOW_URL, address);
		page.newline();
		if (fields.isEmpty()) {
			page.line("It held no fields.");
		}
		for (String[] field : fields) {
			String[] lines = (field[0] + " = " + field[1]).split("\r?\n");
			page.text(lines[0]);
			for (int i = 1; i < lines.length; i++) {
				page.op(BREAK);
				page.text(lines[i]);
			}
			page.newline();
		}
		page.op(LINK, "/", "", page.id(), "Home of " + address.replaceFirst("http://([^/]*).*", "$1"));
		page.newline();
		return page;
	}

	/** The search address: the folder's pages whose text holds the query, as links. */
	Page search(Client client, String address, String engine, String query) throws IOException {
		query = query == null ? "" : query.trim();
		Page page = new Page(client, address + "?e=" + encode(engine == null ? "" : engine) + "&q=" + encode(query), "Search: " + query);
		List<String[]> hits = new ArrayList<String[]>();
		if (query.length() > 0) {
			search(web, "", query.toLowerCase(Locale.ROOT), hits);
		}
		page.line(query.length() == 0 ? "Type the words to look for." : hits.isEmpty() ? "No page contains \"" + query + "\"."
				: hits.size() + (hits.size() == 1 ? " page contains \"" : " pages contain \"") + query + "\":");
		for (String[] hit : hits) {
			page.op(LINK, hit[0], "", page.id(), hit[1]);
			page.newline();
			page.op(SHOW_URL, hit[0]);
			page.newline();
		}
		return page;
	}

	void search(File folder, String path, String query, List<String[]> hits) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				search(file, path + name + "/", query, hits);
			} else if (name.matches(".*\\.(html?|wml)") && path.length() > 0) {
				Node root = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				String address = "http://" + path + (name.matches("index\\.(html|wml)") ? "" : name);
				Node card = root.first("card");
				String title = card != null ? card.attr("title") : title(root, address);
				if (collapse(root.text()).toLowerCase(Locale.ROOT).contains(query) || title.toLowerCase(Locale.ROOT).contains(query)) {
					hits.add(new String[] { address, title });
				}
			}
		}
	}

	Reply send(Client client, Page page) throws IOException {
		client.pages.addFirst(page);
		if (client.pages.size() > 8) {
			client.pages.removeLast();
		}
		return new Reply(200, "application/x-page-ops", page.bytes());
	}

	static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static String title(Node root, String address) {
		Node title = root.first("title");
		return title == null ? address : collapse(title.text());
	}

	static Node parse(String source) {
		Node root = new Node("#root", null);
		List<Node> open = new ArrayList<Node>();
		open.add(root);
		String lower = source.toLowerCase(Locale.ROOT);
		Matcher tag = TAG.matcher(source);
		int at = 0;
		while (at < source.length()) {
			Node top = open.get(open.size() - 1);
			int next = source.indexOf('<', at);
			next = next < 0 ? source.length() : next;
			if (next > at) {
				top.children.add(new Node(null, entities(source.substring(at, next))));
				at = next;
			} else if (source.startsWith("<!--", at) || source.startsWith("<!", at) || source.startsWith("<?", at)) {
				int end = source.startsWith("<!--", at) ? source.indexOf("-->", at) + 3 : source.indexOf('>', at) + 1;
				at = end <= 0 || end < at ? source.length() : end;
			} else if (!tag.region(at, source.length()).lookingAt()) {
				top.children.add(new Node(null, "<"));
				at++;
			} else {
				at = tag.end();
				String name = tag.group(2).toLowerCase(Locale.ROOT);
				if (tag.group(1).length() > 0) {
					for (int i = open.size() - 1; i > 0; i--) {
						if (open.get(i).tag.equals(name)) {
							open.subList(i, open.size()).clear();
							break;
						}
					}
					continue;
				}
				Node node = new Node(name, null);
				Matcher attr = ATTR.matcher(tag.group(3));
				while (attr.find()) {
					String value = attr.group(2) != null ? attr.group(2) : attr.group(3) != null ? attr.group(3) : attr.group(4);
					node.attrs.put(attr.group(1).toLowerCase(Locale.ROOT), value == null ? "" : entities(value));
				}
				top.children.add(node);
				if (RAW.contains(name) && tag.group(4).length() == 0) {
					int end = lower.indexOf("</" + name, at);
					end = end < 0 ? source.length() : end;
					node.children.add(new Node(null, entities(source.substring(at, end))));
					at = source.indexOf('>', end) < 0 ? source.length() : source.indexOf('>', end) + 1;
				} else if (tag.group(4).length() == 0 && !VOID.contains(name)) {
					open.add(node);
				}
			}
		}
		return root;
	}

	static String entities(String text) {
		Matcher entity = ENTITY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (entity.find()) {
			String name = entity.group(1);
			int code = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : name.startsWith("#") ? Integer.parseInt(name.substring(1))
					: "&<>\"' ".charAt(Arrays.asList("amp", "lt", "gt", "quot", "apos", "nbsp").indexOf(name));
			entity.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		entity.appendTail(out);
		return out.toString();
	}

	static int colour(Node node) {
		Matcher colour = Pattern.compile("#([0-9a-fA-F]{6})").matcher(node.tag.equals("font") ? node.attr("color") : node.attr("style"));
		return colour.find() ? Integer.parseInt(colour.group(1), 16) : -1;
	}

	static String collapse(String text) {
		return text.replaceAll("[ \t\r\n\f]+", " ").trim();
	}

	static int number(String text) {
		return text.matches("\\d{1,9}") ? Integer.parseInt(text) : 0;
	}

	static Set<String> words(String words) {
		return new HashSet<String>(Arrays.asList(words.split(" ")));
	}

	/** The values of the fields named name, in order (none for a null name). */
	static List<String> values(List<String[]> fields, String name) {
		return fields.stream().filter(field -> field[0].equals(name)).map(field -> field[1]).collect(Collectors.toList());
	}

	static String value(List<String[]> fields, String name) {
		List<String> values = values(fields, name);
		return values.isEmpty() ? null : values.get(0);
	}

	static String resolve(String base, String href) {
		try {
			return new URL(new URL(base), href).toString();
		} catch (MalformedURLException e) {
			return href;
		}
	}

	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return text;
		}
	}

	/** The name=value pairs of a query or an urlencoded body, in order. */
	static List<String[]> pairs(String query) {
		List<String[]> pairs = new ArrayList<String[]>();
		for (String pair : query.split("&")) {
			if (pair.length() > 0) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				pairs.add(new String[] { decode(name.replace('+', ' ')), equals < 0 ? "" : decode(pair.substring(equals + 1).replace('+', ' ')) });
			}
		}
		return pairs;
	}

	/** The fields of a multipart/form-data body; a file field's value is its file name and size. */
	static List<String[]> multipart(byte[] body, String boundary) {
		List<String[]> fields = new ArrayList<String[]>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find()) {
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
				String content = part.substring(split + 4).replaceFirst("\r\n\\z", "");
				fields.add(new String[] { name.group(1), file.find() ? file.group(1) + " (" + content.length() + " bytes)"
						: new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) });
			}
		}
		return fields;
	}

	/** One connection: one request, its answer, then the connection closes. */
	void serve(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String request = Gateway.line(in);
		Map<String, String> headers = new HashMap<String, String>();
		for (String header; (header = Gateway.line(in)).length() > 0;) {
			int colon = header.indexOf(':');
			if (colon > 0) {
				headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
			}
		}
		int first = request.indexOf(' ');
		int last = request.lastIndexOf(' ');
		if (first < 0 || last <= first) {
			return;
		}
		String method = request.substring(0, first).toUpperCase(Locale.ROOT);
		String target = request.substring(first + 1, last).trim().replace(" ", "%20");
		byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
		new DataInputStream(in).readFully(body);
		String address = target.matches("(?i)https?://.*") ? target : "http://" + headers.get("host") + target;
		String key = socket.getInetAddress().getHostAddress();
		Client client;
		Reply reply;
		synchronized (clients) {
			client = clients.get(key);
			if (client == null) {
				clients.put(key, client = new Client());
			}
		}
		synchronized (client) {
			reply = answer(client, method.equals("POST") ? "POST" : "GET", address, headers.get("content-type"), body);
		}
		System.out.println(method + " " + address + " -> " + reply.status + " " + reply.type + " " + reply.body.length);
		OutputStream out = socket.getOutputStream();
		String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : "Bad Request";
		out.write(("HTTP/1.1 " + reply.status + " " + reason + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
				+ reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (!method.equals("HEAD")) {
			out.write(reply.body);
		}
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		final Proxy proxy = new Proxy(new File(args.length > 0 ? args[0] : "stubs/proxy/web"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("proxy: port " + port + ", web folder " + proxy.web);
		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> {
				try {
					proxy.serve(socket);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						socket.close();
					} catch (IOException ignored) {
					}
				}
			}).start();
		}
	}
}
