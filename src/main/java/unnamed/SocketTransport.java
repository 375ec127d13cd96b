/*
 * Keeps one socket session to a server and its packet protocol. connect opens the socket, straight
 * to the server or, for port 443, to the proxy followed by an HTTP CONNECT tunnel, then starts a
 * reader thread and a ping thread. processIncoming reads one packet per call and handles key
 * setup, plain and encrypted messages and timeout updates, while sendPacket and the write methods
 * send on the shared output stream. closeStreams drops the connection and tells both workers to
 * stop; disconnect also waits for them unless the reader itself calls it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;

/**
 * Socket transport. Connections to port 443 are tunneled through an HTTP proxy.
 */
public final class SocketTransport extends Transport {

    /**
     * Static and shared by all instances: connect sets 9 seconds for port 443 and 10 minutes
     * otherwise, a type 241 packet overrides it, and the cleaning routine sets it to 0.
     */
    private static int timeoutMillis;
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private boolean secure;
    private MessageListener listener;

    private PingThread pingThread;
    private WorkerThread readerThread;
    private String proxyHost;
    private int port;
    private int proxyPort;

    static {
        CalraRel.classLoaded("bj");
    }

    /**
     * Connects to the server, through the proxy when port 443 is used.
     * 
     * @param  server    server address
     * @param  port      server port
     * @param  listener  message listener
     * @param  proxyHost proxy host for tunneling
     * @param  proxyPort proxy port for tunneling
     */
    public void connect(String server, int port, MessageListener listener, String proxyHost, int proxyPort) throws IOException {
        if (connected) {
            throw new RuntimeException("Already connected.");
        }
        secure = port == 443;
        if (secure) {
            timeoutMillis = 9*1000;
        } else {
            timeoutMillis = 10*60*1000;
        }
        // connected is set before anything is opened, so a second connect during setup also
        // throws; it returns to false if setup fails.
        this.connected = true;
        // Cleared so a cipher from an earlier session is not reused.
        this.cipher = null;
        this.listener = listener;
        this.host = server;
        this.port = port;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        try {
            if(secure) {
                this.socket = (SocketConnection) Connector.open(
                        "socket://" + proxyHost + ":" + proxyPort, Connector.READ_WRITE);
            } else {
                this.socket = (SocketConnection) Connector.open(
                        "socket://" + server + ":" + port, Connector.READ_WRITE);
            }
            // Both socket options are best effort: a rejected option is ignored and setup goes on.
            try {
                    socket.setSocketOption(SocketConnection.KEEPALIVE, 1);     
                 } catch (Exception ignored) {
             }
            try {
                 // Disable Nagle's algorithm.
                 socket.setSocketOption(SocketConnection.DELAY, 0);
            } catch (Exception ignored) {
             }
            this.input = socket.openDataInputStream();
            this.output = socket.openDataOutputStream();
            if(secure) {
                tunnelHandshake(this.input, this.output, server);
            }
        } catch (IOException e) {
            // Close errors are ignored and the original IOException is rethrown; no worker threads
            // are started.
            this.connected = false;
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        this.readerThread = new WorkerThread(this);
        this.pingThread = new PingThread(this);
        this.readerThread.start();
        this.pingThread.start();
    }
    
    /**
     * Establishes a tunnel through an HTTP proxy with a CONNECT request.
     */
    private static void tunnelHandshake(InputStream input, OutputStream output, String server) throws IOException {
        // firstLine is false only right after a newline followed by nothing but carriage returns,
        // so a second such newline is the blank line that ends the reply; "HTTP/1.1 200
        // OK\r\n\r\n" stops at its last byte. Reading one byte at a time takes nothing past the
        // header.
        boolean firstLine = true;
        StringBuffer responseBuffer = new StringBuffer();
        String request = "CONNECT " + server + ":443 HTTP/1.1\r\n" +
                "Proxy-Connection: keep-alive\r\n" +
                "Host: " + server + "\r\n" +
                "\r\n";
        output.write(request.getBytes());
        output.flush();
        while (true) {
            int c = input.read();
            if (c == -1) {
                throw new IOException("Connection failed.");
            }
            responseBuffer.append((char)c);
            if(c == '\n') {
                if(firstLine) {
                    firstLine = false;
                    continue;
                } else {
                    break;
                }
            } else if(c != '\r') {
                firstLine = true;
            }
        }
        // Only a 200 status with HTTP/1.1 or HTTP/1.0 is accepted; any other reply, or end of
        // stream before the blank line, throws.
        if (!responseBuffer.toString().startsWith("HTTP/1.1 200") &&
                !responseBuffer.toString().startsWith("HTTP/1.0 200")) {
            throw new IOException("Connection failed.");
        }
    }
    
    /**
     * Writes a packet of a type byte, the data length and the data.
     */
    private void sendPacket(int type, byte[] data) throws IOException {
        // Locking output keeps each packet's type, length and body together when more than one
        // thread sends.
        synchronized (output) {
            output.write(type);
            output.writeInt(data == null ? 0 : data.length);
            if(data != null) output.write(data);
            output.flush();
        }
    }
    
    /**
     * Writes a frame from the given part of the data.
     */
    public void writeRange(int key, int mimeType, byte[] data, int offset, int length) {
        try {
            // Any failure closes the connection and is not reported to the caller; this needs a
            // successful connect, since closeStreams uses the worker threads.
            Transport.writeFrame(output, key, mimeType, data, offset, length);
            output.flush();
        } catch (Exception e) {
            closeStreams();
        }
    }
    
    /**
     * Writes a frame.
     */
    public void write(int key, int mimeType, byte[] data) {
        try {
            Transport.writeFrame(output, key, mimeType, data, 0, data == null ? 0 : data.length);
            output.flush();
        } catch (Exception e) {
            closeStreams();
        }
    }

    /**
     * Sends a request frame.
     */
    public void writeEncrypted(int key, int mimeType, byte[] data) {
        try {            
            sendEncrypted(this.output, key, mimeType, data);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            closeStreams();
        }
    }
    
    
    /**
     * Closes the connection to the used server.
     */
    public void disconnect() {
        if (connected) {
            try {
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
                
            closeStreams();
            // A reader thread that disconnects would wait forever joining itself, so in that case
            // only the streams are closed.
            if (Thread.currentThread() != readerThread) {
                try {                       
                    readerThread.join();
                } catch (Exception ignored) {
                }
                try {
                    pingThread.join();
                } catch (Exception ignored) {
                }
            }
        }
    }
    
    /**
     * Closes streams and connection and requests stopping of the workers.
     */
    private void closeStreams() {
        // connected goes false first; each close is separate so one failure does not skip the
        // rest, and the workers are only asked to stop, not waited for.
        this.connected = false;
        try {           
            output.close();
        } catch (Exception ignore) {
        }
        try {
            input.close();
        } catch (Exception ignore) {
        }
        try {
            socket.close();
        } catch (Exception ignore) {
        }
        pingThread.shutdown();
        readerThread.requestStop();
    }
           
    /**
     * Opens an additional connection for sending files.
     *
     * @return   the new connection
     */
    public StreamConnection openConnection() throws IOException {
        // The extra connection takes the same route as the main one, including the proxy tunnel on
        // port 443.
        SocketConnection sock;
        if(secure) {
            sock = (SocketConnection) Connector.open(
                    "socket://" + proxyHost + ":" + proxyPort, Connector.READ_WRITE);
        } else {
            sock = (SocketConnection) Connector.open(
                    "socket://" + host + ":" + port, Connector.READ_WRITE);
        }
        try {
            sock.setSocketOption(SocketConnection.KEEPALIVE, 1);
       } catch (Exception ignored) {
        }
        try {
            sock.setSocketOption(SocketConnection.DELAY, 0);
        } catch (Exception ignored) {
        }
        try {
            OutputStream out = sock.openOutputStream();
            InputStream in = sock.openInputStream();
            if (secure) {
                tunnelHandshake(in, out, this.host);
            }
            // The first two frames are read and their results dropped before the stream is handed
            // out.
            Transport.readFrame(in);
            Transport.readFrame(in);
            return new SocketStream(this, in, sock, out);
        } catch (IOException e) {
            sock.close();
            throw e;
        }
    }           
    
    /**
     * Returns the current message timeout.
     * 
     * @return the timeout or zero
     */
    static int getTimeout() {
        // Zero after the cleaning routine until connect or a type 241 packet sets it.
        return timeoutMillis;
    }
    
     /**
     * Sends a timeout ping to the server.
     */
    static void sendPing(SocketTransport transport, int msgType, byte[] pubKeyData) throws IOException {
        // Sends an empty type 240 packet; msgType and pubKeyData are not used.
        transport.sendPacket(240, null);                    
    }
    
    /**
     * Returns the current listener.
     * 
     * @return the listener
     */
    static MessageListener getListener(SocketTransport transport) {
        return transport.listener;
    }
    
     /**
     * Closes the connection after a severe error.
     */
    static void closeConnection(SocketTransport transport) {
        transport.closeStreams();
    }
    
    /**
     * Reads one packet from the input stream and handles it by its type:
     * plain and decrypted messages go to the listener, the other types
     * set up the keys or the timeout.
     * 
     * @param  transport the transport to read from
     */
    static void processIncoming(SocketTransport transport) throws Exception {
        // Every packet is a type byte, a big-endian 4-byte length and that many body bytes; the
        // body is read in full before dispatch, so unknown types are skipped without breaking the
        // framing. A negative length or end of stream throws.
        int header = transport.input.read();
        byte[] body = new byte[transport.input.readInt()]; 
        transport.input.readFully(body);       
        
        switch (header) {
            case 32: {
                // Type 32 initializes the encoder for encryption with a key built from the body.
                transport.encoder.init(true, new ItemPair(false,
                                   new BlockInput(body), BlockInput.valueOf(65537L)));
                break;
            } 
            case 33: {
                // Type 33: the body fills the start of a 32-byte secret and random bytes fill the
                // rest, so a 20-byte body gets 12 random bytes; a body longer than 32 bytes makes
                // arraycopy throw.
                byte[] secret = new byte[32];
                SecureRandom rnd = new SecureRandom();
                System.arraycopy(body, 0, secret, 0, body.length);
                
                // Pad the received part with random bytes up to 32 bytes.
                for (int i = body.length; i < secret.length; i++) {
                    secret[i] = (byte) rnd.nextInt();
                }
                
                // Under lock, the new cipher is set and the secret is sent back encrypted as type
                // 38 before waiting threads are woken.
                synchronized (transport.lock) {
                    transport.cipher = new Cipher(secret);
                    transport.sendPacket(38, transport.encoder.encrypt(secret, 0, secret.length));
                    transport.lock.notifyAll();
                }
                break;
            }
            case 0: {
                transport.listener.onMessage(body, body.length);
                break;
            }  
            case 1: {  
                byte[] cleartext = new byte[body.length];           
                // The decoder lock keeps init and processing of one packet together; the loop
                // advances by the count process returns.
                synchronized (transport.decoder) {
                    transport.decoder.init(false, transport.cipher);                            
                    for (int off = 0, n; off < body.length; off += n) {                                
                        n = transport.decoder.process(body, off, cleartext, off);                            
                    }
                    // The last decrypted byte is the pad length: a 32-byte cleartext ending in 5
                    // delivers 27 bytes.
                    transport.listener.onMessage(cleartext, cleartext.length - cleartext[cleartext.length - 1]);                                
                }
                break;
            }                
            case 241: {
                    // Big-endian 4 bytes: 00 00 75 30 gives 30000 ms, for every instance since the
                    // field is static; a body shorter than 4 bytes throws.
                    timeoutMillis = (body[0] & 0xff) << 24 | (body[1] & 0xff) << 16 | (body[2] & 0xff) << 8 | body[3] & 0xff;                                                                        
                    break;
                }
        }
    } 

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bj");
    }

    public static void staticSuperCleaningRoutine() {
        timeoutMillis = 0;
    }
}
