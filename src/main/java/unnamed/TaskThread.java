/*
 * Loads a theme from the given path on a background thread. If loading fails, it falls back to the
 * default theme and shows the theme error message; a failure of that fallback is only printed. In
 * every case it then clears screen messages, sets canRepaint and repaints the screen manager, if
 * one exists.
 */
package unnamed;

import java.io.IOException;

import calrarel.CalraRel;

final class TaskThread extends Thread
{
    private final String path;

    TaskThread(final String path)
    {
        this.path = path;
    }

    public final void run()
    {
        try
        {
            ThemeLoader.loadThemeFromUrl(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            try
            {
                ThemeLoader.reloadDefaultTheme();
            }
            catch (Exception ie)
            {
                ie.printStackTrace();
            }

            ScreenManager.showError(ThemeLoader.getThemeErrorMessage());
        }

        ScreenManager.clearMessages();
        System.gc();
        // Repainting is enabled whether the load succeeded or not, so the screen is not left
        // frozen after an error.
        ScreenManager.canRepaint = true;

        if (ScreenManager.getInstance() != null)
        {
            ScreenManager.getInstance().repaintAll();
        }
    }

    static
    {
      CalraRel.classLoaded("ct");
    }

    public static void staticClinitSuperClone()
    {
      CalraRel.classLoaded("ct");
    }

    public static void staticSuperCleaningRoutine() {}
}
