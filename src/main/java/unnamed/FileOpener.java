package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Saved pages and files opened from the file manager. A page is saved as the page stream it was
 * built from (see Updatable), in a file named after its title with the extension .uhtml, and opens
 * again in the window that opened the file manager; other files go to the phone.
 */
public final class FileOpener
{
	/** The folders, each "/root/.../": the saved pages', and the one the upload picker starts in. */
	public static String pageDirectory = "/";
	public static String uploadDirectory = "/";
	private final AppState host;

	public FileOpener(AppState host)
	{
		this.host = host;
	}

	public void open(String path, FileBrowser browser)
	{
		// Only .uhtml files open as pages. Others go to the platform as a file URL, and failures
		// show the generic failure.
		if (!path.endsWith(".uhtml"))
		{
			try
			{
				host.client.platformRequest("file://" + path);
			}
			catch (Exception e)
			{
				host.showFailure();
			}
			return;
		}
		FileAccess file = null;
		InputStream in = null;
		try
		{
			file = FileAccess.open(path, Connector.READ);
			in = file.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Stops at the end of the stream, where read returns -1, and also on a read of 0.
			for (int n; (n = in.read(buffer)) > 0;)
			{
				bytes.write(buffer, 0, n);
			}
			Widget widget = Widget.create();
			// The raw bytes are kept on the widget so the page can be saved again as it was read.
			widget.source = bytes.toByteArray();
			Updatable.decode(new DataInputStream(new ByteArrayInputStream(widget.source)), widget);
			// The browser's path is committed only after the page decoded, so a failed open leaves
			// it as it was.
			browser.commitPath();
			Page page = host.getCurrentPage();
			page.history.push(widget, (byte) 0, widget.baseUrl);
			page.setWidget(widget);
		}
		catch (Exception e)
		{
			host.showFailure();
		}
		finally
		{
			TextMetrics.closeQuietly(in);
			if (file != null && !file.isClosed())
			{
				file.close();
			}
		}
	}

	/**
	 * Saves the page in the saved pages' folder (the first root while none is chosen) and returns
	 * the file's name; it replaces a saved page of the same name.
	 */
	public String save(Widget page) throws Exception
	{
		// While no folder is chosen, the first file system root is used and kept.
		if ("/".equals(pageDirectory))
		{
			pageDirectory = "/" + FileAccess.open(null, -1).listRoots()[0];
		}
		StringBuffer name = new StringBuffer();
		// A page with no title is named with string-table entry 160.
		String title = TextMetrics.isEmpty(page.getTitle()) ? StringTable.getString(160) : page.getTitle();
		// At most 40 characters go into the name, before trimming and the extension. Characters
		// outside the allowed set become '_'.
		for (int i = 0; i < title.length() && name.length() < 40; i++)
		{
			char c = title.charAt(i);
			name.append(TextMetrics.isIdentChar(c) || c == ' ' || c == '-' || c > 127 ? c : '_');
		}
		String file = FileAccess.resolveUniqueName(pageDirectory, name.toString().trim() + ".uhtml", false, false, null);
		FileAccess target = FileAccess.open(pageDirectory + file);
		OutputStream out = null;
		try
		{
			// An existing file of that name is deleted and created again, not appended to.
			if (target.exists())
			{
				target.delete();
			}
			target.create();
			out = target.openOutputStream();
			out.write(page.source);
			out.close();
			// Cleared after a successful close, so finally does not close the stream a second time
			// and a close failure reaches the caller.
			out = null;
		}
		finally
		{
			TextMetrics.closeQuietly(out);
			target.close();
		}
		return file;
	}
}
