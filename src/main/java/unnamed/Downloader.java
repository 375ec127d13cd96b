/*
 * Fetches one file on its own thread. It opens a read-only stream connection to the URL and passes
 * the stream, the file name and the expected size to Main.transferFile, then sends a notification
 * carrying the name. Interrupted reads are only logged; other failures also show a formatted
 * error. Stream and connection are closed on every path.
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

final class Downloader extends Thread {
    private final String url;
    private final long size;

    static {
        CalraRel.classLoaded("en");
    }

    Downloader(TransferStarter parent, String url, long size) {
        this.url = url;
        this.size = size;
    }

    public final void run() {
        Connection conn = null;
        DataInputStream input = null;
        // The name is everything after the last slash, e.g. "a/b.jpg" gives "b.jpg"; with no slash
        // lastIndexOf returns -1 and the whole URL is used.
        String name = this.url.substring(this.url.lastIndexOf('/') + 1);
        try {
            conn = (StreamConnection) Connector.open(this.url, Connector.READ);
            input = ((InputConnection) conn).openDataInputStream();
            Main.transferFile(null, name, input, (int) this.size);
            Main.session.sendNotification(name);
        } catch (InterruptedIOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            ScreenManager.showError(Strings.format(AppController.errSendFile, new String[]{name}) + "\n" + ex);
        } finally {
            try { input.close(); } catch (Exception ignored) {}
            try { conn.close(); } catch (Exception ignored) {}
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("en");
    }

    public static void staticSuperCleaningRoutine() {}
}
