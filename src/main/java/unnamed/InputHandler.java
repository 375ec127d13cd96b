/*
 * Two callbacks that return true once a key code or a (source, code) event has been handled.
 */
package unnamed;

public abstract interface InputHandler {

    public boolean handleKey(int keyCode);

    public boolean handleEvent(Object source, int code);
}
