/*
 * Base for a framed connection. Subclasses connect, disconnect, open the stream and write, while
 * this class supplies the wire format. A plain frame is a flag byte 0, a 4-byte big-endian length,
 * a ports byte, a flag byte and the data; readFrame reads one and returns only flag-0 payloads.
 * sendEncrypted pads the ports, flag and data to a multiple of 16 bytes and encrypts them with
 * decoder. It then writes the result with flag byte 1, but only after cipher is set and lock is
 * notified.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;

public abstract class Transport
{
    /**
     * Monitor for the cipher hand-off: sendEncrypted waits on it while cipher is null, so code
     * that sets cipher must notify on this object.
     */
    protected Object lock = new Object();
	protected Encoder encoder;
    protected Decoder decoder;
    protected Cipher cipher;
    protected boolean connected;
    protected String host;

    static
    {
        CalraRel.classLoaded("bz");
    }

    public Transport()
    {
        encoder = new Encoder();
        decoder = new Decoder();
    }
    
    public abstract void connect(String host, int port, MessageListener 
        messageHandler, String codec, int vers) throws IOException;

    public abstract void disconnect();

    public static byte[] readFrame(InputStream in)
    {
        try
        {
            int flag = in.read();
            int i, n, scheduledLength;
            
            // Big-endian length from the next four bytes; for example, 00 00 01 00 gives 256.
            scheduledLength = ((in.read() & 0xff) << 24) + ((in.read() & 0xff) << 16) 
                + ((in.read() & 0xff) << 8) 
                + (in.read() & 0xff);
            // A first length byte of 0x80 or more makes the sum negative, and such a length is
            // refused.
            if (scheduledLength < 0)
                throw new IOException("Invalid frame length: " + scheduledLength);
            
            // grow the buffer only as data actually arrives
            byte[] chunk = new byte[Math.min(scheduledLength, 4096)];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
            for (i = 0; i < scheduledLength; i += n)
            {
                // Reads at most 4096 bytes at a time and never past the frame's end, so the next
                // frame stays unread.
                n = in.read(chunk, 0, Math.min(chunk.length, scheduledLength - i));
                // A stream that ends mid-frame raises EOFException.
                if (n < 0)
                    throw new EOFException();
                buffer.write(chunk, 0, n);
            }
            byte[] frame = buffer.toByteArray();
            
            // Frames with a non-zero flag, such as the flag-1 frames sendEncrypted writes, are
            // still read in full but return null.
            return flag == 0 ? frame : null;
        }
        catch (Throwable t)
        {
            // Checked I/O exceptions leave through rethrow unwrapped, although the method declares
            // none.
            throw rethrow(t);
        }
    }
    
    public abstract void write(int ports, int serviceId, byte[] 
        data);
        
    public abstract void writeRange(int ports, int serviceId, byte[] 
        data, int startIndex, int endIndex);
        
    public final void sendFrame(OutputStream out, int 
        ports, int flag, byte[] data)
    {
        // A null data sends only the ports and flag bytes.
        writeFrame(out, ports, flag, data, 0, 
            data == null ? 0 : data.length);
    }

    public static void writeFrame(OutputStream out, int ports, int flag, byte[] 
        data, int offset, int length)
    {
        try
        {
            // Locking the stream keeps a whole frame from interleaving with other writes that lock
            // the same stream.
            synchronized (out)
            {
                // The length field also counts the ports and flag bytes; for example, 3 data bytes
                // give 5 and a 10-byte frame.
                int dataLength = data == null ? 0x02 : 0x02 + length;
                byte[] frame = new byte[0x05 + dataLength];
                
                frame[0] = 0;
                frame[1] = (byte)(dataLength >> 24);
                frame[2] = (byte)(dataLength >> 16);
                frame[3] = (byte)(dataLength >> 8);
                frame[4] = (byte)dataLength;
                frame[0x05] = (byte)ports;
                frame[0x06] = (byte)flag;
                
                if (data != null)
                    System.arraycopy(data, offset, frame, 7, length);
                    
                out.write(frame);
            }
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public abstract void writeEncrypted(int ports, int serviceId, byte[] 
        data);

    protected final void sendEncrypted(OutputStream out, int ports, int 
        flag, byte[] data)
    {
        // Nothing is sent, and no error is raised, while not connected.
        if (connected == false)
        {
            return;
        }
        synchronized (lock)
        {
            // cipher is rechecked after each wake-up, so a notification that does not set it does
            // not let the send go ahead.
            while (cipher == null)
            {
                try
                {
                    lock.wait();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        int i, padIndex, scheduledLength = data.length + 2;
        // The size is the next multiple of 16 strictly above data length plus 2, so there is
        // always padding. For example, 10 data bytes give 12 and a 16-byte frame with 4 pad bytes
        // of value 4, while 14 data bytes give a 32-byte frame with 16 pad bytes.
        byte[] encrypted, frame = new byte[((scheduledLength / 0x10) + 1) << 4];
        
        frame[0] = (byte)ports;
        frame[1] = (byte)flag;
        System.arraycopy(data, 0, frame, 2, data.length);
        // pad to a multiple of 16 bytes, each pad byte holding the pad length
        for (padIndex = scheduledLength; padIndex < 
            frame.length; ++padIndex)
        {
            frame[padIndex] = (byte)(frame.length - 
                scheduledLength);
        }
        encrypted = new byte[frame.length];
        try
        {
            // Locking decoder keeps the init and block loop of one send from mixing with another
            // send that uses the same instance.
            synchronized (decoder)
            {
                // init(true, cipher) runs once before the loop, and each process call advances i
                // by the count it returns until the whole frame is covered.
                for (i = 0, decoder.init(true, cipher); i < frame.length; i += 
                    decoder.process(frame, i, encrypted, i))
                {
                   ;
                }
            }
            synchronized (out)
            {
                // Header byte 1 marks an encrypted frame and is followed by the ciphertext length,
                // big-endian; out.write keeps only the low 8 bits of each value.
                out.write(1);
                out.write(encrypted.length >> 24);
                out.write(encrypted.length >> 16 & 0xff);
                out.write(encrypted.length >> 8 & 0xff);
                out.write(encrypted.length & 0xff);
                out.write(encrypted);
            }
        }
        catch (Exception e)
        {
            // Cipher and write errors are printed and not passed on to the caller.
            e.printStackTrace();
        }
    }

    public final boolean isConnected()
    {
        return connected;
    }
    
    public abstract StreamConnection openConnection() throws IOException;
    
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bz");
	}

	public static void staticSuperCleaningRoutine() {
	}

    // Rethrows the original exception unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so any Throwable passes through as is; the
        // RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
