/*
 * On its own thread, opens the chosen file URL for reading and streams the file, with its name and
 * size, to the chat's contact. It shows an error for any failure except an interrupted read, then
 * closes the stream and the connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

final class FileSendThread extends Thread {
	private StreamConnection connection;
	private DataInputStream input;
	private FileSendScreen owner;
	private final String url;
	private final long size;

	static {
		CalraRel.classLoaded("cj");
	}

	FileSendThread(FileSendScreen owner, String url, long size) {
		this.owner = owner;
		this.url = url;
		this.size = size;
		this.connection = null;
		this.input = null;
	}

	public final void run() {
		try {
			try {
				this.connection = (StreamConnection)Connector.open(this.url, Connector.READ);
				this.input = ((InputConnection)this.connection).openDataInputStream();
				Main.transferFile(this.owner.chat.getContact(), this.url.substring(this.url.lastIndexOf(47) + 1), this.input, (int)this.size);
			} catch (InterruptedIOException err) {
				err.printStackTrace();
			} catch (Exception err) {
				err.printStackTrace();
				ScreenManager.showError(new StringBuffer(String.valueOf(Strings.format(AppController.errSendFile, new String[]{ this.url }))).append('\n').append(err).toString());
			}
		} finally {
			// Each close has its own try, so a failure here, including one when opening failed and
			// a field is still null, does not skip the connection close.
			try {
				this.input.close();
			} catch (Exception err) {
				err.printStackTrace();
			}

			try {
				((Connection)this.connection).close();
			} catch (Exception err) {
				err.printStackTrace();
			}

		}

	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cj");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
