/*
 * Carries a framed message protocol over repeated HTTP POST requests for a ServerConnection. Each
 * cycle posts everything queued in the owner's buffer behind a type-254 frame, then reads response
 * frames and acts on them: storing a session id, setting up the key exchange and cipher,
 * decrypting or forwarding messages to the listener, or ending the session. The owner and this
 * thread share the buffer, connected flag, lock, cipher, encoder and decoder. state starts at 1,
 * becomes 2 once a request is sent, and 3 ends the loop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import calrarel.CalraRel;

final class HttpPollThread extends Thread {
    private DataInputStream input;
    private OutputStream output;
    /**
     * Returned by the server in a type-253 frame and appended to the request path; reset to null
     * when the session ends.
     */
    private String sessionId;
    private HttpConnection connection;
    /**
     * 1 before a request has been sent (and again after streams close unless ended), 2 after a
     * request body is sent, 3 once the session is over; connect waits while it is 1.
     */
    int state;
    /**
     * Pause in milliseconds between poll cycles.
     */
    private int retryDelay;
    private int failures;
    /**
     * Set when this cycle wrote request data or read a frame; decides whether the retry delay
     * resets or grows.
     */
    private boolean sent;
    private ServerConnection owner;

    static {
        CalraRel.classLoaded("ey");
    }

    HttpPollThread(ServerConnection owner) {
        this.owner = owner;
        this.sessionId = null;
        this.state = 1;
    }

    /**
     * Keeps the terminal state 3 so the run loop still sees the session as ended; any other state
     * drops back to 1.
     */
    private void closeStreams() {
        if (this.state != 3) {
            this.state = 1;
        }
        // Each close has its own try, so a failure on one stream still lets the others close.
        try {
            this.output.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            this.input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            ((Connection) this.connection).close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one frame: a type byte, a big-endian 4-byte length, then that many payload bytes. Any
     * frame read counts as traffic for the backoff.
     */
    private void readMessage() throws IOException {
        int type = this.input.read();
        int length = this.input.readInt();
        byte[] data = new byte[length];
        this.input.readFully(data);
        this.sent = true;
        switch (type) {
            // 253 carries the session id as text.
            case 253:
                this.sessionId = new String(data, 0, length);
                break;
            // 33 carries a partial key: it is copied into a 32-byte array and the rest is filled
            // with random bytes, e.g. a 20-byte payload gets 12 random bytes. The key becomes the
            // owner's cipher, is sent back encrypted by the encoder as type 38, and waiters on
            // lock are woken.
            case 33: {
                byte[] key = new byte[32];
                SecureRandom rnd = new SecureRandom();
                System.arraycopy(data, 0, key, 0, length);
                for (int i = length; i < key.length; ++i) {
                    key[i] = (byte) rnd.nextInt();
                }
                synchronized (this.owner.lock) {
                    this.owner.cipher = new Cipher(key);
                    ServerConnection.postMessage(this.owner, 38, this.owner.encoder.encrypt(key, 0, key.length));
                    this.owner.lock.notifyAll();
                    break;
                }
            }
            // 1 carries encrypted data, decrypted with the owner's cipher, advancing by the count
            // process returns; the last decrypted byte says how many trailing bytes to drop, e.g.
            // a final byte of 4 trims 4 bytes.
            case 1: {
                byte[] out = new byte[data.length];
                // The shared decoder is locked across the whole init-and-process sequence.
                synchronized (this.owner.decoder) {
                    this.owner.decoder.init(false, this.owner.cipher);
                    for (int i = 0; i < data.length; i += this.owner.decoder.process(data, i, out, i)) {}
                }
                ServerConnection.getListener(this.owner).onMessage(out, out.length - out[out.length - 1]);
                break;
            }
            // 32 carries the key for the encoder, combined with the constant 65537 and initialised
            // for encryption; the type-33 reply uses this encoder, so it relies on this frame
            // coming first.
            case 32:
                this.owner.encoder.init(true, new ItemPair(false, new BlockInput(data), BlockInput.valueOf(65537L)));
                break;
            // 0 is a plain message passed to the listener unchanged.
            case 0:
                ServerConnection.getListener(this.owner).onMessage(data, data.length);
                break;
            // 255 ends the session, but only while the owner still counts as connected.
            case 255:
                if (this.owner.connected) {
                    this.state = 3;
                    break;
                }
                break;
            default:
                break;
        }
    }

    public final void run() {
        // Keeps polling while connected, or after a disconnect until queued data such as the final
        // 255 frame is flushed; stops once state is 3.
        while ((this.owner.connected || ServerConnection.getBuffer(this.owner).size() > 0) && this.state != 3) {
            try {
                // A fresh POST with Connection: close is opened per cycle; the path is the session
                // id once known, empty before.
                this.connection = (HttpConnection) Connector.open("http://" + this.owner.host + "/" + (this.sessionId != null ? this.sessionId : ""), Connector.READ_WRITE);
                this.connection.setRequestMethod("POST");
                this.connection.setRequestProperty("Connection", "close");
                this.sent = false;
                this.output = ((OutputConnection) this.connection).openOutputStream();
                // The buffer lock stops writers appending between the copy and the reset; a 254
                // frame is queued first, so each request carries at least one frame.
                synchronized (ServerConnection.getBuffer(this.owner)) {
                    try {
                        ServerConnection.postMessage(this.owner, 254, null);
                        if (ServerConnection.getBuffer(this.owner).size() > 0) {
                            this.output.write(ServerConnection.getBuffer(this.owner).toByteArray());
                            this.sent = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reset even when the write failed, so those bytes are dropped rather than
                    // sent twice.
                    ServerConnection.getBuffer(this.owner).reset();
                }
                this.output.close();
                synchronized (ServerConnection.getBuffer(this.owner)) {
                    // After a disconnect with nothing left to send, the cycle ends without reading
                    // a response.
                    if (!this.owner.connected && ServerConnection.getBuffer(this.owner).size() == 0) {
                        this.closeStreams();
                        break;
                    }
                }
                // A completed send restores three retries and moves to state 2, waking connect,
                // which waits on this thread.
                ServerConnection.setRetryCount(this.owner, 3);
                this.state = 2;
                synchronized (this) {
                    this.notifyAll();
                }
                this.input = ((InputConnection) this.connection).openDataInputStream();
                try {
                    // Frames are read until the stream fails or ends (readInt throws at end of
                    // stream) or a 255 frame sets state 3.
                    do {
                        this.readMessage();
                    } while (this.state != 3);
                } catch (Exception ignored) {}
                this.closeStreams();
                // On session end a still-connected owner is marked disconnected and the listener
                // is told once.
                if (this.state == 3) {
                    if (this.owner.connected) {
                        this.owner.connected = false;
                        this.sessionId = null;
                        if (ServerConnection.getListener(this.owner) != null) {
                            ServerConnection.getListener(this.owner).onConnectionLost();
                        }
                    }
                    break;
                } else {
                    // Traffic resets the delay to 2000 ms; otherwise failures count up to 30, and
                    // beyond 10 each adds a second, e.g. 15 failures give 2000 + 5*1000 = 7000 ms,
                    // at most 22000 ms.
                    if (this.sent) {
                        this.retryDelay = 2000;
                        this.failures = 0;
                    } else if (this.failures < 30) {
                        ++this.failures;
                        if (this.failures > 10) {
                            this.retryDelay = 2000 + (this.failures - 10) * 1000;
                        }
                    }
                    try {
                        synchronized (this) {
                            // Any writer's notifyAll cuts this wait short, so newly queued data
                            // goes out without the full delay.
                            this.wait(this.retryDelay);
                        }
                    } catch (Exception ignored) {}
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.closeStreams();
                // Errors are retried with growing pauses: a count of 3 waits 2000*(3-3+1) = 2000
                // ms, then 4000, then 6000; once the count reaches 0 the next error ends the
                // session.
                if (ServerConnection.getRetryCount(this.owner) > 0) {
                    try {
                        synchronized (this) {
                            this.wait(2000 * (3 - ServerConnection.getRetryCount(this.owner) + 1));
                        }
                    } catch (Exception ignored) {}
                    ServerConnection serverConnection = this.owner;
                    ServerConnection.setRetryCount(serverConnection, ServerConnection.getRetryCount(serverConnection) - 1);
                    continue;
                }
                if (this.owner.connected) {
                    this.owner.connected = false;
                    this.state = 3;
                    this.sessionId = null;
                    ServerConnection.getListener(this.owner).onConnectionLost();
                }
                break;
            }
        }
        // On exit, threads waiting on the owner's lock and on this thread, such as connect, are
        // woken.
        this.owner.connected = false;
        synchronized (this.owner.lock) {
            this.owner.lock.notifyAll();
        }
        synchronized (this) {
            this.notifyAll();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ey");
    }

    public static void staticSuperCleaningRoutine() {}
}
