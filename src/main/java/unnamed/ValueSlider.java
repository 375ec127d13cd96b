/*
 * Turns a ProgressBar into an adjustable control: keys step or toggle the value, and pointer
 * presses, drags and releases map a horizontal position onto the range up to maxValue. Key changes
 * and pointer releases report the new value to listener.onTick, while drags update the value
 * without notifying. A drag only takes over once ScreenManager.pointerTarget names this slider.
 */
package unnamed;

import calrarel.CalraRel;

public final class ValueSlider extends ProgressBar {

    public TickListener listener;
    private int anchor;
    /**
     * Value restored by the toggle key; it starts at zero, so toggling before any non-zero value
     * has been saved leaves the value at zero.
     */
    private long savedValue = 0L;

    static {
        CalraRel.classLoaded("dn");
    }

    public ValueSlider(Panel panel, String title) {
        super(panel, title);
    }

    protected final boolean onKeyPressed(int keyCode) {
        // The installed inputHandler sees each key first, and when it returns true the slider's
        // own handling is skipped.
        if (inputHandler != null && inputHandler.handleKey(keyCode)) return true;
        if (keyCode == -3 && value > 0L) {
            setValue(value - 1L);
            if (listener != null) listener.onTick(value);
            return true;
        }
        if (keyCode == -4 && value < maxValue) {
            setValue(value + 1L);
            if (listener != null) listener.onTick(value);
            return true;
        }
        // toggles between zero and the last non-zero value
        if (keyCode == -5) {
            if (value > 0L) {
                savedValue = value;
                setValue(0L);
            } else {
                setValue(savedValue);
            }
            if (listener != null) listener.onTick(value);
            return true;
        }
        return false;
    }

    /**
     * Remembers where the press began so onPointerDragged can measure how far the pointer has moved.
     */
    protected final boolean onPointerPressed(int pointerX, int pointerY) {
        anchor = pointerX;
        return true;
    }

    protected final boolean onPointerReleased(int pointerX, int pointerY) {
        // Maps the pointer's x onto the range: with left 0, width 104 and maxValue 100, x 40 gives
        // (40 + 10) * 100 / 100 = 50.
        setValue((pointerX - left + 10) * maxValue / (width - 4));
        if (listener != null) listener.onTick(value);
        return true;
    }

    protected final boolean onPointerDragged(int pointerX, int pointerY) {
        if (ScreenManager.pointerTarget == this) {
            setValue((pointerX - left + 10) * maxValue / (width - 4));
        } else if (((pointerX - anchor) * maxValue / (width - 4)) != 0) {
            // start dragging once the pointer has moved by at least one step
            ScreenManager.pointerTarget = this;
        }
        if (ScreenManager.pointerTarget == this) return true;
        return false;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dn");
    }

    public static void staticSuperCleaningRoutine() {}
}
