package unnamed;

/** Resolves a command's text against the page it was sent from: its WML variables. */
public final class Dispatch
{
	private final AppState app;
	private final Widget widget;

	public Dispatch(AppState app, Widget widget)
	{
		this.app = app;
		this.widget = widget;
	}

	public String lookup(String text)
	{
		return PageNavigator.expandVariables(text, 1, 0);
	}
}
