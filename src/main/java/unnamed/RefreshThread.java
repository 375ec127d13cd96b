/*
 * Animates a toast while it is visible: every 150 ms it advances the theme sprite one frame and
 * repaints the toast, and once the toast is hidden it clears the toast's reference to its hide
 * thread.
 */
package unnamed;

import calrarel.CalraRel;

final class RefreshThread extends Thread {
    private Toast owner;

    static {
        CalraRel.classLoaded("fa");
    }

    RefreshThread(Toast owner) {
        this.owner = owner;
    }

    public final void run() {
        while (Toast.isShowing(this.owner)) {
            try {
                Thread.sleep(150L);
            } catch (Exception ignored) {}
            ThemeLoader.themeSprite.nextFrame();
            this.owner.repaint();
        }
        Toast.clearHideThread(this.owner, null);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fa");
    }

    public static void staticSuperCleaningRoutine() {}
}
