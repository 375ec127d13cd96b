/*
 * Stand-in for the runtime layer's MIDlet base class: a plain MIDP MIDlet run by the host.
 */
package calrarel;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
