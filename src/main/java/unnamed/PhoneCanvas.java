package unnamed;

import cn.uc.application.app.WebClient;

import javax.microedition.io.file.FileSystemRegistry;

import calrarel.CalraRel;

/** The main screen's start and end: its record store, the start-up work, saving at exit. */
public final class PhoneCanvas extends AppState
{
	/** The Utils setting for WAP mode. */
	public static final int wapModeKey = 0;
	/** The home page that the browser comes with. */
	public static String startPage = WebClient.homeUrls[0];

	public PhoneCanvas(WebClient client)
	{
		super(client);
		setFullScreenMode(true);
	}

	/** Opens the store and gives it at least the records asked for; -1 when it cannot be opened. */
	public int openStore(String name, int records)
	{
		try
		{
			Bootstrap.store = CalraRel.openRecordStore(name, true, "o");
			// Pads the store with empty records so every record index asked for exists.
			while (Bootstrap.store.getNumRecords() < records)
			{
				Bootstrap.store.addRecord(null, 0, 0);
			}
			Bootstrap.load();
			return Bootstrap.store.getNumRecords();
		}
		catch (Exception e)
		{
			// Any failure, in opening, padding or loading, gives -1.
			return -1;
		}
	}

	public void init()
	{
		// Built on the first init only; later calls just rebuild the menu.
		if (MultiTapCanvas.items == null)
		{
			MultiTapCanvas.buildItems();
			Bootstrap.loadKeyMap();
		}
		buildMenu();
		// the MIDlet's File-System attribute (0, 1 or 2), else the phone's file system when it has one
		String files = client.getAppProperty("File-System");
		fileSystemType = files != null ? Integer.parseInt(files.trim()) : hasFileSystem() ? 0 : 2;
	}

	/** Whether the phone has a file system (JSR-75) with roots. */
	private static boolean hasFileSystem()
	{
		try
		{
			return FileSystemRegistry.listRoots().hasMoreElements();
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/** Opens the first window on the home page; the load leads the splash to its end. */
	public void start(boolean wap, boolean full)
	{
		client.loadingView.setState(2);
		homePage = new Page(this, (byte) 0);
		pages.addElement(homePage);
		focusIndex = 0;
		load(Settings.homePage, null);
	}

	public void finishStartup()
	{
		Utils.setActive(true);
		repaint();
	}

	public void onKeyMapChanged()
	{
		buildMenu();
		repaint();
	}

	public void shutdown()
	{
		// Saved before the store closes; an error while closing is ignored.
		getState().save();
		try
		{
			Bootstrap.store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
}
