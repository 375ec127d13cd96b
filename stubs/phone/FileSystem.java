/*
 * Stand-in: MicroEmulator's JSR-75 file system (org.microemu.cldc.file.FileSystem, the same folder and configuration),
 * whose connections also serve setFileConnection, which MicroEmulator 2.0.4 leaves empty: the connection is opened
 * again on the named entry of its folder, or on the parent folder for "..". Two calls keep to JSR-75 where
 * MicroEmulator does not: rename onto a name that exists throws IOException (MicroEmulator replaces that file), and
 * openOutputStream() writes from the file's start without truncating it (MicroEmulator empties the file first).
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class FileSystem extends org.microemu.cldc.file.FileSystem {
	public void registerImplementation(Map parameters) {
		super.registerImplementation(parameters);
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, final int mode, final boolean timeouts) throws IOException {
				final Connection[] target = { files.open(name, mode, timeouts) };
				return (Connection) Proxy.newProxyInstance(FileSystem.class.getClassLoader(), new Class[] { FileConnection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("setFileConnection")) {
							String url = ((FileConnection) target[0]).getURL();
							target[0].close();
							// Unlike JSR-75, no IOException when this connection is on a file.
							target[0] = files.open(args[0].equals("..") ? folder(url) : url + args[0], mode, timeouts);
							return null;
						}
						if (method.getName().equals("rename")) {
							FileConnection other = (FileConnection) files.open(folder(((FileConnection) target[0]).getURL()) + args[0], Connector.READ, timeouts);
							boolean exists = other.exists();
							other.close();
							if (exists) {
								throw new IOException(args[0] + " exists");
							}
						}
						// Unlike JSR-75, the open mode goes unchecked, and a missing file is
						// created rather than an IOException thrown.
						if (method.getName().equals("openOutputStream") && args == null) {
							Field file = target[0].getClass().getDeclaredField("file");
							file.setAccessible(true);
							final RandomAccessFile out = new RandomAccessFile((File) file.get(target[0]), "rw");
							return new OutputStream() {
								public void write(int b) throws IOException {
									out.write(b);
								}

								public void write(byte[] b, int offset, int length) throws IOException {
									out.write(b, offset, length);
								}

								public void close() throws IOException {
									out.close();
								}
							};
						}
						try {
							return method.invoke(target[0], args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
			}
		});
	}

	/** The folder that holds the entry at url (a folder's url ends with '/'). */
	static String folder(String url) {
		return url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
	}
}
