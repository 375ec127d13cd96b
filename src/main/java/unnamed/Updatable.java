package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

/**
 * A page load: asks for an address with HttpConnection (through the proxy that the JVM's HTTP
 * proxy settings name), builds the page from the answer, then fetches its images, each laid out
 * at its size as it comes (AppState.layOutPicture). Its states,
 * shown by the loading screen: 20-23 connecting, 50 receiving, 51 laying out, 99 done.
 * <p>
 * The answer to a page request (Content-Type application/x-page-ops) is the list of the builder
 * operations that make the page, each an opcode byte and its arguments (DataInputStream: UTF a
 * string, INT an int, BOOL a boolean), ending with 0:
 * 1 TITLE(UTF), 2 BASE(UTF url), 3 TEXT(UTF), 4 NEWLINE, 5 BREAK, 6 STYLE(INT kind, INT value),
 * 7 SPAN_BEGIN, 8 SPAN_END, 9 LINK(UTF href, UTF target, UTF id, UTF text),
 * 10 IMAGE(UTF src, UTF alt, INT width, INT height, UTF href), 11 FORM(UTF action, UTF method,
 * INT target, UTF id), 12 FORM_END, 13 INPUT(UTF id, UTF name, UTF value, INT style, INT maxLength),
 * 14 TEXTAREA(UTF id, UTF name, UTF value, INT rows), 15 CHECKBOX and 16 RADIO(UTF id, UTF name,
 * UTF value, BOOL checked, UTF label), 17 SELECT(UTF id, UTF name, BOOL multiple, INT count) and
 * count times 18 OPTION(UTF label, UTF value, BOOL selected), 19 BUTTON(UTF id, UTF name, UTF value,
 * INT kind), 20 HIDDEN(UTF name, UTF value), 21 FILE(UTF id, UTF name, UTF accept, INT maxSize),
 * 22 BLOCK(UTF id, BOOL collapsed, UTF label), 23 BLOCK_END, 24 VAR(UTF name, UTF value),
 * 25 SHOW_URL(UTF url), 26 DECK (the page is a WML deck: the $variables in its texts take their values here).
 * <p>
 * A form holding an upload field goes as multipart/form-data, each file's bytes in its part.
 */
public class Updatable extends Thread
{
	private final AppState app;
	private final Page page;
	private String url;
	private final String body;
	private HttpConnection connection;
	private boolean running = true;
	protected boolean cancelled;
	/**
	 * Starts every part and, followed by "--", ends the body.
	 */
	private static final String BOUNDARY = "----form-part-boundary";
	/** An upload's form: its names, values and their item types (6 an upload field), and its document. */
	private String[] names;
	private String[] values;
	private byte[] types;
	private Widget form;

	static
	{
		CalraRel.classLoaded("aq");
	}

	/** Loads url into page: a POST of body when it is not null. */
	public Updatable(AppState app, Page page, String url, String body)
	{
		this.app = app;
		this.page = page;
		this.url = url;
		this.body = body;
	}

	/** Sends the form to url as multipart/form-data (see AppState.upload). */
	public Updatable(AppState app, Page page, String url, String[] names, String[] values, byte[] types, Widget form)
	{
		// An upload has an empty body rather than null, so fetch sends a POST.
		this(app, page, url, "");
		this.names = names;
		this.values = values;
		this.types = types;
		this.form = form;
	}

	/** An upload's progress, shown in the title bar. */
	public void setStatus(String text)
	{
		app.progressText = text;
		app.repaint();
	}

	/** Whether the load can still be cancelled. */
	public boolean isRunning()
	{
		return running;
	}

	public void setActive(boolean active)
	{
		if (active)
		{
			app.setStatus((byte) 0);
		}
	}

	public void cancel(boolean quiet)
	{
		// Set before the connection is closed, so the failure this causes in run is not shown as
		// an error.
		cancelled = true;
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (IOException e)
		{
		}
		finish();
	}

	/** A page of the history shown again: it is reloaded when it was not kept. */
	public static void schedule(Object page, byte position, byte type)
	{
	}

	/** A load in progress for this address. */
	public static Object find(String url, int kind)
	{
		Page page = AppState.current().getCurrentPage();
		// Only the current page's pending load matches, by an equal address.
		return page != null && page.pendingTask != null && url.equals(page.pendingTask.url) ? page.pendingTask : null;
	}

	private void state(int state)
	{
		// After a cancel or finish no state is shown, so a late step does not bring the loading
		// screen back.
		if (!cancelled && running)
		{
			app.showProgress(state);
		}
	}

	private void finish()
	{
		running = false;
		// Clears only when this is still the page's load; a newer load is left alone.
		if (page.pendingTask == this)
		{
			page.pendingTask = null;
			page.setMode(0);
		}
		app.showProgress(99);
	}

	public void run()
	{
		try
		{
			app.progressText = null;
			state(20);
			byte[] answer = fetch(url, body);
			// A cancelled load builds nothing; finish has already run in cancel.
			if (cancelled)
			{
				return;
			}
			state(51);
			Widget widget = Widget.create();
			widget.source = answer;
			widget.viewWidth = (short) app.pageWidth();
			widget.viewHeight = (short) app.pageHeight();
			widget.font = AppState.fontId;
			widget.baseUrl = url;
			decode(new DataInputStream(new java.io.ByteArrayInputStream(answer)), widget);
			widget.source = answer;
			if (cancelled)
			{
				return;
			}
			// The history entry records 1 for a POST and 0 for a GET.
			page.history.push(widget, (byte) (body == null ? 0 : 1), url);
			page.setWidget(widget);
			// Finished before the images come, so the page shows at once; the images stop loading
			// only on cancel.
			finish();
			for (int i = 0; i < widget.keys.size() && !cancelled; i++)
			{
				try
				{
					// keys hold each image's source as UTF-8 bytes; the fetched bytes go into
					// values at the same index.
					String src = new String((byte[]) widget.keys.elementAt(i), "UTF-8");
					widget.values.setElementAt(fetch(UrlResolver.resolve(widget.baseUrl, src), null), i);
					app.layOutPicture(widget, i);
					app.repaint();
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			// A failure after cancel is not reported.
			if (!cancelled)
			{
				finish();
				app.showError(url, e.getMessage());
			}
		}
		finally
		{
			// However run ends, finish runs if it has not run yet.
			if (running)
			{
				finish();
			}
		}
	}

	/** The answer's body; an answer other than 200 throws with its status line. */
	private byte[] fetch(String address, String data) throws IOException
	{
		HttpConnection c = (HttpConnection) Connector.open(address);
		// Compares references: only the page request itself is kept for cancel, not the image
		// requests.
		if (address == url)
		{
			connection = c;
		}
		InputStream in = null;
		try
		{
			if (data != null)
			{
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type", names != null ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
				OutputStream out = c.openOutputStream();
				if (names != null)
				{
					writeParts(out);
				}
				else
				{
					out.write(TextMetrics.toBytes(data));
				}
				out.close();
			}
			state(21);
			// The request is sent by here; any answer other than 200 fails the load with its
			// status.
			int code = c.getResponseCode();
			if (code != HttpConnection.HTTP_OK)
			{
				throw new IOException(code + " " + c.getResponseMessage());
			}
			state(50);
			in = c.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads until the stream reports no more bytes.
			for (int n; (n = in.read(buffer)) > 0;)
			{
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		}
		finally
		{
			TextMetrics.closeQuietly(in);
			// The connection is closed on failure too.
			c.close();
		}
	}

	/** The form's texts and files, a part each; a file's bytes are copied from its path (or photo). */
	private void writeParts(OutputStream out) throws IOException
	{
		int total = 0;
		for (int i = 0; i < names.length; i++)
		{
			// Only upload fields with a path count towards the total shown in the progress.
			total += types[i] == 6 && values[i].length() > 0 ? 1 : 0;
		}
		for (int i = 0, file = 0; i < names.length; i++)
		{
			out.write(TextMetrics.toBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + names[i] + "\""));
			if (types[i] == 6)
			{
				// The file name is the part after the last '/', or the whole value when there is
				// none.
				String name = values[i].substring(values[i].lastIndexOf('/') + 1);
				out.write(TextMetrics.toBytes("; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				// An upload field without a path still sends its part, with an empty body.
				if (values[i].length() > 0)
				{
					FileBrowser.copyFile(values[i], out, this, form, file++, total, values[i].startsWith("photo://"));
				}
			}
			else
			{
				// A text part is a blank line, then its value.
				out.write(TextMetrics.toBytes("\r\n\r\n" + values[i]));
			}
			out.write(TextMetrics.toBytes("\r\n"));
		}
		out.write(TextMetrics.toBytes("--" + BOUNDARY + "--\r\n"));
	}

	/** A deck's text shows its WML variables' values, as they are when the card comes. */
	private static String deckText(Widget w, String text)
	{
		// Only a WML deck expands its variables.
		return (w.flags & Widget.WML) != 0 ? PageNavigator.expandVariables(text, 1, 0) : text;
	}

	/** Builds the page from its operations (see above). */
	public static void decode(DataInputStream in, Widget w) throws IOException
	{
		w.beginDocument();
		// 0 ends the page; a stream that ends before it throws EOFException and the load fails.
		for (int op; (op = in.readByte()) != 0;)
		{
			switch (op)
			{
				case 1: w.setTitle(in.readUTF()); break;
				case 2: w.baseUrl = in.readUTF(); break;
				case 3: w.appendText(deckText(w, in.readUTF()).toCharArray()); break;
				case 4: w.newLine(); break;
				case 5: w.addBreak(); break;
				case 6: w.setStyle(in.readInt(), in.readInt()); break;
				case 7: w.beginSpan(); break;
				case 8: w.endSpan(); break;
				case 9: w.addLink(in.readUTF(), in.readUTF(), in.readUTF(), deckText(w, in.readUTF())); break;
				case 10: w.addImage(in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), in.readUTF(), null); break;
				case 11: w.beginForm(in.readUTF(), in.readUTF(), in.readInt(), in.readUTF()); break;
				case 12: w.endForm(); break;
				case 13: w.addInput(in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), 1); break;
				// A textarea has style and maxLength 0 and its rows from the stream; an input
				// always has 1 row.
				case 14: w.addInput(in.readUTF(), in.readUTF(), in.readUTF(), 0, 0, in.readInt()); break;
				case 15:
				// 15 is made a checkbox (4), 16 a radio button (5).
				case 16: w.addCheck(op == 15 ? 4 : 5, in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean(), in.readUTF()); break;
				case 17:
					String id = in.readUTF();
					String name = in.readUTF();
					boolean multiple = in.readBoolean();
					int count = in.readInt();
					String[] labels = new String[count];
					String[] values = new String[count];
					boolean[] selected = new boolean[count];
					for (int i = 0; i < count; i++)
					{
						// Each option's opcode byte is read and not checked.
						in.readByte();
						labels[i] = in.readUTF();
						values[i] = in.readUTF();
						selected[i] = in.readBoolean();
					}
					w.addSelect(id, name, multiple, labels, values, selected);
					break;
				case 19: w.addButton(in.readUTF(), in.readUTF(), in.readUTF(), in.readInt()); break;
				case 20: w.addHidden(in.readUTF(), in.readUTF()); break;
				case 21: w.addFile(in.readUTF(), in.readUTF(), in.readUTF(), in.readInt()); break;
				case 22: w.beginBlock(in.readUTF(), in.readBoolean(), in.readUTF()); break;
				case 23: w.endBlock(); break;
				case 24: w.addVariable(in.readUTF(), in.readUTF()); break;
				case 25: w.addShowUrl(in.readUTF()); break;
				case 26: w.addFlag(Widget.WML); break;
				// An unknown opcode, 18 outside a select included, fails the load with "op" and
				// its number.
				default: throw new IOException("op " + op);
			}
		}
		w.endDocument();
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("aq");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
