/*
 * Plays the role of a sound mixer through dynamic proxies. getMixer gives a Mixer proxy handled by
 * this provider, and each getLine gives a Clip proxy with a Speaker of its own. Each clip tracks
 * whether it is open and which listener it has. It counts a start only while open and reports STOP
 * at once, so a player waiting for the clip to finish goes on.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** A sound device for the tests (this machine has none): it counts the clips MicroEmulator starts; a closed clip, as a real one, does not start. */
public final class Speaker extends MixerProvider implements InvocationHandler {
	/**
	 * Static so every clip adds to one count, which tests compare before and after an action.
	 */
	static int played;
	/**
	 * An anonymous subclass, because Mixer.Info's constructor is protected.
	 */
	private static final Mixer.Info INFO = new Mixer.Info("test speaker", "", "", "") {
	};
	private LineListener listener;
	private boolean open;

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class }, this);
	}

	public Object invoke(Object self, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("getLine")) {
			// A new Speaker per clip keeps its open flag and listener apart from other clips.
			return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] { Clip.class }, new Speaker());
		} else if (name.equals("open") || name.equals("close")) {
			open = name.equals("open");
		} else if (name.equals("addLineListener")) {
			listener = (LineListener) args[0];
		} else if (name.equals("start") && open) {
			played++;
			listener.update(new LineEvent((Line) self, LineEvent.Type.STOP, 0L));
		}
		Class type = method.getReturnType();
		if (name.equals("getMixerInfo")) {
			return INFO;
		}
		// isLineSupported answers true and every other boolean false. Long and int methods answer
		// 0, and the rest null, so calls like getLineInfo return nothing.
		return type == boolean.class ? (Object) name.equals("isLineSupported") : type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
	}
}
