/*
 * Presents an HTTP connection and its request output stream as a StreamConnection. Before the
 * response can be read, openInputStream writes a fixed request and closes the output. close writes
 * a different fixed request before shutting both down.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;

/**
 * A stream connection implemented on top of an HTTP connection.
 */
final class ProxyStreamConnection implements StreamConnection {
    private final HttpConnection connection;
    private final OutputStream output;

    static {
        CalraRel.classLoaded("ei");
    }

    ProxyStreamConnection(ServerConnection server,
                          OutputStream output, HttpConnection connection) {
        this.output = output;
        this.connection = connection;
    }

    public final void close() throws IOException {
        // Locking on output keeps these writes from interleaving with openInputStream's request.
        synchronized (output) {
            try {
                byte[] disconnRequest = {(byte) 0xFF, 0x00, 0x00, 0x00, 0x00,
                                         (byte) 0xFE, 0x00, 0x00, 0x00, 0x00};
                output.write(disconnRequest);
                output.close();
            } catch (Exception ex) {
                // Ignored
            }

            // The HTTP connection is closed even if writing the final request failed.
            connection.close();
        }
    }

    public final OutputStream openOutputStream() {
        return output;
    }

    public final InputStream openInputStream() throws IOException {
        synchronized (output) {
            byte[] getRequest = {(byte) 0xFE, 0x00, 0x00, 0x00, 0x00};
            // Closing the output ends the request body before the response stream is opened.
            output.write(getRequest);
            output.close();
        }

        return connection.openInputStream();
    }

    public final DataOutputStream openDataOutputStream() {
        // Data streams are not provided; callers get null.
        return null;
    }

    public final DataInputStream openDataInputStream() {
        return null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ei");
    }

    public static void staticSuperCleaningRoutine() {}
}
