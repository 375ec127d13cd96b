package unnamed;

import cn.uc.application.app.WebClient;

/** Starts the browser off the MIDlet's thread: reads the phone model, then launches. */
public final class Loader extends Thread
{
	private final WebClient client;

	public Loader(WebClient client)
	{
		this.client = client;
		// Starts itself, so constructing a Loader launches the client.
		start();
	}

	public void run()
	{
		String platform = TextMetrics.getProperty("microedition.platform");
		// A missing property becomes "", and detection gets the lowercased model.
		AppState.phoneModel = platform == null ? "" : platform.toLowerCase();
		KeyMapper.detectPhoneModel(AppState.phoneModel);
		client.launch(false);
	}
}
