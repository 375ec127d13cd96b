/*
 * Stand-in for the runtime layer's key interface: the layer routes a canvas's key events to these.
 */
package calrarel.misc;

public interface PublicKeys {
	void __keyPressed(int keyCode);

	void __keyRepeated(int keyCode);

	void __keyReleased(int keyCode);
}
