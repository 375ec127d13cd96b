package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

final class ConnectAction extends ThemeItem
{
    static
    {
        CalraRel.classLoaded("ca");
    }

    /**
     * The form argument is not used; only the panel and text reach the superclass.
     */
    ConnectAction(SettingsForm l, unnamed.Panel c, String text)
    {
        super(c, text);
    }
    
    protected final void onActivate()
    {
        // Only session state 6, signed in, shows the theme list; any other state shows the
        // not-connected error.
        if (Main.getSessionState() != 6)
            ScreenManager.showInfo(SettingsForm.errNotConnected);
        else
            AppController.instance.showThemes();
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ca");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
