/*
 * Client side of the polled HTTP transport. Outgoing frames are appended to a shared byte buffer
 * and the HttpPollThread is woken to post them; that thread delivers replies to the listener and
 * updates connected. connect must come first, since writes notify the poll thread it creates.
 * disconnect queues a 255 frame, clears connected and joins the thread. The static accessors let
 * the poll thread reach the private buffer, listener and retry count.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;

public final class ServerConnection extends Transport {
    private MessageListener listener;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private HttpPollThread pollThread;
    /**
     * Retries left after a failed poll cycle; the poll thread sets it to 3 after each successful
     * send.
     */
    private int retryCount;

    static {
        CalraRel.classLoaded("ew");
    }

    /**
     * Clears leftovers and sets connected before starting the thread so its loop runs, then waits
     * until the thread leaves state 1. If the first cycle gives up, the thread clears connected
     * and wakes this wait, so the call throws.
     */
    public final void connect(String host, int port, MessageListener listener, String username, int timeoutMs) throws IOException {
        if (this.connected) {
            throw new RuntimeException("Already connected.");
        }
        this.buffer.reset();
        this.cipher = null;
        this.connected = true;
        this.host = host;
        this.listener = listener;
        this.pollThread = new HttpPollThread(this);
        this.pollThread.start();
        // Checking state under the thread's monitor avoids waiting forever when the thread reached
        // state 2 before this point.
        synchronized (this.pollThread) {
            if (this.pollThread.state == 1) {
                try {
                    this.pollThread.wait();
                } catch (Exception ignored) {}
            }
        }
        if (!this.connected) {
            throw new IOException("Connection failed");
        }
    }

    /**
     * Frame layout: a type byte, the payload length as 4 big-endian bytes, then the payload; a
     * null payload writes length 0, and 300 bytes give 00 00 01 2C.
     */
    private void writeMessage(int type, byte[] data) {
        try {
            synchronized (this.buffer) {
                this.buffer.write(type);
                int len = data == null ? 0 : data.length;
                this.buffer.write(len >> 24);
                this.buffer.write(len >> 16 & 0xFF);
                this.buffer.write(len >> 8 & 0xFF);
                this.buffer.write(len & 0xFF);
                if (data != null) {
                    this.buffer.write(data);
                }
            }
            // Waking the poll thread cuts its retry wait short so the frame is sent promptly.
            synchronized (this.pollThread) {
                this.pollThread.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops data once disconnected; otherwise Transport.writeFrame formats the frame into the
     * buffer.
     */
    public final void write(int type, int dir, byte[] data) {
        if (!this.connected) {
            return;
        }
        try {
            Transport.writeFrame(this.buffer, type, dir, data, 0, data == null ? 0 : data.length);
            synchronized (this.pollThread) {
                this.pollThread.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void writeRange(int type, int dir, byte[] data, int offset, int len) {
        if (!this.connected) {
            return;
        }
        try {
            Transport.writeFrame(this.buffer, type, dir, data, offset, len);
            synchronized (this.pollThread) {
                this.pollThread.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Encrypts and queues data through the inherited sendEncrypted, then wakes the poll thread.
     */
    public final void writeEncrypted(int param, int index, byte[] data) {
        sendEncrypted(this.buffer, param, index, data);
        synchronized (this.pollThread) {
            this.pollThread.notifyAll();
        }
    }

    /**
     * The 255 frame is queued and connected cleared under the buffer lock, which the poll loop
     * also takes for its exit check, so the frame is still flushed before the thread stops; join
     * then waits for it.
     */
    public final void disconnect() {
        synchronized (this.buffer) {
            if (this.connected) {
                this.writeMessage(255, null);
                this.connected = false;
            }
        }
        synchronized (this.pollThread) {
            this.pollThread.notifyAll();
        }
        try {
            this.pollThread.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a separate POST connection to the host root, wrapped with its output stream in a
     * ProxyStreamConnection; the connection is closed if setup fails.
     */
    public final StreamConnection openConnection() throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open("http://" + this.host + "/", Connector.READ_WRITE);
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            OutputStream out = ((OutputConnection) conn).openOutputStream();
            return new ProxyStreamConnection(this, out, conn);
        } catch (IOException e) {
            conn.close();
            throw e;
        }
    }

    // Accessors used by the polling thread.
    static ByteArrayOutputStream getBuffer(ServerConnection connection) {
        return connection.buffer;
    }

    static void postMessage(ServerConnection connection, int type, byte[] data) {
        connection.writeMessage(type, data);
    }

    static MessageListener getListener(ServerConnection connection) {
        return connection.listener;
    }

    static void setRetryCount(ServerConnection connection, int retryCount) {
        connection.retryCount = retryCount;
    }

    static int getRetryCount(ServerConnection connection) {
        return connection.retryCount;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ew");
    }

    public static void staticSuperCleaningRoutine() {}
}
