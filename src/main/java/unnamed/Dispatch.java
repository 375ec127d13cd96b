package unnamed;

/** Resolves a command's text against the page it was sent from: its WML variables. */
public final class Dispatch
{
	public Dispatch(AppState app, Widget widget)
	{
	}

	public String lookup(String text)
	{
		// Every lookup uses expandVariables with the same fixed arguments.
		return PageNavigator.expandVariables(text, 1, 0);
	}
}
