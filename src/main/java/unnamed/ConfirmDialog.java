package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Question dialog answered with one of the two soft keys.
 */
public final class ConfirmDialog extends InfoDialog {

    /**
     * -1 means unanswered; showMessage keeps waiting until a key sets 0 or 1.
     */
    private int result = -1;

    static {
        CalraRel.classLoaded("bo");
    }
    
    /**
     * Creates a question popup.
     */
    public ConfirmDialog() {
        icon = ThemeLoader.questionIcon;
        soundPath = "/shm/mobile/shgui/res/snd/sndQuestion.wav";
    }
    
    /**
     * Shows a question in a popup and waits for an answer.
     *
     * @param  question             the question
     * @return 0 or 1 for the pressed soft key, -1 if none was pressed
     */
    public int showMessage(String question) {
        // The caller blocks here until onKeyPressed, running on another thread, stores an answer.
        super.showMessage(question);
        synchronized (this) {
            try {
                // The loop ignores wakeups that arrive before an answer; an exception ends the
                // wait and returns the current result, which may be -1.
                while (result == -1) {
                    wait();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    protected void paint(Graphics g, boolean value) {
        super.paint(g, value);
        Component.screenManager.paintCommandBar(g, ScreenManager.yesLabel, ScreenManager.noLabel);
    }
    
    /**
     * Stores the input and wakes up the waiting caller.
     */
    protected boolean onKeyPressed(int keyCode) {
        switch (keyCode) {
            // The result is stored before notifyAll, so the woken caller reads the answer.
            case -7 : {
                result = 1;
                this.dismiss();
                synchronized (this) {
                    this.notifyAll();
                }
                break;
            }
            case -6 : {
                result = 0;
                this.dismiss();
                synchronized (this) {
                    this.notifyAll();
                }
                break;
            }
        }
        // Every key is consumed, including keys that give no answer.
        return true;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bo");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
