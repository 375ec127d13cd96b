/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (the same sound players), which also serves the
 * camera: there is no capture device here, so createPlayer("capture://...") gives the stand-in phone.Camera, on a
 * phone that says it takes pictures (system property video.snapshot.encodings); on another it fails.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";
	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://") && System.getProperty("video.snapshot.encodings") == null) {
			throw new MediaException("No camera");
		}
		// Non-capture locators, the tone device's too, give null here; MMAPI throws
		// MediaException.
		return locator.startsWith("capture://") ? new phone.Camera() : null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// Likewise null for other types.
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
