package unnamed;

/**
 * A screen of the browser's own (the file manager) shown on the main screen in place of the page:
 * its documents go to a page of its own, the view, whose caller is the window that opened it. The
 * host routes the keys, the soft keys and the events of its menu (source -121) to it.
 */
public abstract class Screen
{
	protected final AppState host;
	protected final Page view;
	/** Where the screen is, shown in the title bar while its document has no title. */
	protected String path;
	protected SoftCommand leftCommand;
	protected SoftCommand rightCommand;
	protected OptionsMenu menu;

	public Screen(AppState host, Page caller)
	{
		this.host = host;
		// Each screen gets a new Page of its own. Setting its caller ties that page to the window
		// that opened the screen.
		view = new Page(host, (byte) 1);
		view.caller = caller;
	}

	public abstract void updateCommands(SoftCommand left, SoftCommand right);

	/** Builds the screen's document again, into group or a new one. */
	public abstract void reload(Widget group);

	public abstract void handleCommand(SoftCommand command);

	/** An event of the screen's menu or dialog. */
	public abstract void handleEvent(byte event);

	public abstract void handleKey(int key, int[] modifiers);

	/** Keeps what the screen chose and leaves it. */
	public abstract void commitPath();
}
